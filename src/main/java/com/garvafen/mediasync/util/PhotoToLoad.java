package com.garvafen.mediasync.util;

import android.widget.ImageView;

//Task for the queue
final class PhotoToLoad 
{
    /**
     * One pending request: the url to fetch and the view to fill.
     */
    public String url;
    public ImageView imageView;
	final ImageLoader loader;
    
    public PhotoToLoad(ImageLoader loader, String u, ImageView i){
    	this.loader = loader;
        url=u; 
        imageView=i;
    }
    
}

// End of PhotoToLoad.java
