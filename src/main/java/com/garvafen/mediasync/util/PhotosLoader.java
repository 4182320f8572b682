/*
 * Worker thread that serves ImageLoader's request stack. While the stack is empty it waits on it;
 * otherwise it pops the newest request, fetches the bitmap and caches it. It then has the view's
 * Activity display it on the UI thread. Requests are served last in, first out. The thread stops
 * when interrupted, through InterruptedException from wait or through the check at the end of each
 * pass.
 */
package com.garvafen.mediasync.util;

import android.app.Activity;
import android.graphics.Bitmap;

//background thread that loads the queued photos
final class PhotosLoader extends Thread {
	
    final ImageLoader loader;

    PhotosLoader(ImageLoader loader)
    {
    	this.loader = loader;
    }

    @Override
	public final void run() 
    {
        try {
            while(true)
            {
                //thread waits until there are any images to load in the queue
                synchronized(this.loader.photoQueue.photosToLoad){
                  // With if rather than while, a spurious wake-up on an empty stack just falls
                  // through to the checks below and loops.
                  if(this.loader.photoQueue.photosToLoad.size() == 0)
                	  this.loader.photoQueue.photosToLoad.wait();
                    }
                if(this.loader.photoQueue.photosToLoad.size() != 0)
                {
                    PhotoToLoad photoToLoad;
                    synchronized(this.loader.photoQueue.photosToLoad){
                      // cancelPhotoLoad may have emptied the stack since the check above.
                      if(this.loader.photoQueue.photosToLoad.size() == 0)
                          continue;
                      photoToLoad = (PhotoToLoad)this.loader.photoQueue.photosToLoad.pop();
                    }
                    Bitmap bmp = this.loader.fetchBitmap(photoToLoad.url);
                    // Cached even when null, and before the tag check, so the url's entry is
                    // filled even if its view has moved on.
                    this.loader.cache.put(photoToLoad.url, bmp);
                    Object tag = photoToLoad.imageView.getTag();
                    // A view whose tag no longer equals this url has been reused, and keeps what
                    // it shows.
                    if(tag != null && ((String)tag).equals(photoToLoad.url)){
                        BitmapDisplayer bd = new BitmapDisplayer(this.loader, bmp, photoToLoad.imageView);
                        // The view's context is cast to Activity, so views must be created with an
                        // Activity context; runOnUiThread runs the displayer on that Activity's UI
                        // thread.
                        Activity a = (Activity)photoToLoad.imageView.getContext();
                        a.runOnUiThread(bd);
                    }
                }
                if(Thread.interrupted())
                	break;
            }
        } catch (InterruptedException e) {
        }
    } 
}

// End of PhotosLoader.java
