/*
 * Holds pending image requests in a Stack shared with PhotosLoader and drops requests by view.
 */
package com.garvafen.mediasync.util;

import android.widget.ImageView;

import java.util.Stack;

final class PhotosQueue
{
	Stack photosToLoad;
	final ImageLoader loader; 
  
    PhotosQueue(ImageLoader loader)
    {
    	this.loader = loader;
    	this.photosToLoad=new Stack();
    }
    
    public final void cancelPhotoLoad(ImageView imageView)
    {
      synchronized(photosToLoad){
        // j advances only when nothing is removed, because a removal shifts the next entry into
        // slot j.
        for(int j = 0 ;j < photosToLoad.size();)
        {
            if(((PhotoToLoad)photosToLoad.get(j)).imageView == imageView)
            	photosToLoad.remove(j);
            else
                ++j;
        }
      }
    }
}

// End of PhotosQueue.java
