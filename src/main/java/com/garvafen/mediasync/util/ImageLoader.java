/*
 * Loads images for ImageViews off the UI thread, using an in-memory map and a file cache. If the
 * map already holds the url, displayImage shows that bitmap at once. Otherwise it drops queued
 * requests for the same view and pushes a new PhotoToLoad on the PhotosQueue stack. It then wakes
 * the PhotosLoader thread, starting it on first use, and shows the placeholder. The loader thread
 * calls fetchBitmap, which reads the cache file or downloads into it, then stores the result in
 * the map. Both the stack and the map are used by the UI thread and the loader thread.
 */
package com.garvafen.mediasync.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.garvafen.mediasync.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

public final class ImageLoader {
	
	/**
	 * Keyed by url. A load that yields no bitmap stores null under its url, and later displayImage
	 * calls pass that null to setImageBitmap instead of queuing the url again.
	 */
	HashMap cache = new HashMap();
	
	private File cacheDir;
    /**
     * Shown while a load is pending, and by BitmapDisplayer when a load yields no bitmap.
     */
    final int placeholderResId = R.drawable.icon_audio;
    
    PhotosQueue photoQueue = new PhotosQueue(this);
    PhotosLoader photosLoaderThread = new PhotosLoader(this);
	
    public ImageLoader(Context context){
    	
    	//Make the background thread low priority
    	photosLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
        
        //Find the dir to save cached images
        String sdState = android.os.Environment.getExternalStorageState();
        // Uses a LazyList folder on external storage when it is mounted, else the app's cache
        // directory; mkdirs below creates it if absent.
        if(sdState.equals(android.os.Environment.MEDIA_MOUNTED)){
            File sdDir = android.os.Environment.getExternalStorageDirectory();
            cacheDir = new File(sdDir,"LazyList");
        }
        else
        	cacheDir = context.getCacheDir();
        
        if(!cacheDir.exists())
        	cacheDir.mkdirs();
    }

    public final void displayImage(String url, Activity activity, ImageView imageView)
    {
    	AppLog.verbose("ImageLoader", "displayImage factory:"+ url);
        if(cache.containsKey(url))
            imageView.setImageBitmap((Bitmap)cache.get(url));
        else
        {
            AppLog.verbose("ImageLoader", "queuePhoto:"+ url);
            // Removing earlier requests for this view means a recycled view loads only its latest
            // url.
            photoQueue.cancelPhotoLoad(imageView);
            PhotoToLoad p=new PhotoToLoad(this, url, imageView);
              // Push and notifyAll happen under the stack's lock, the same lock PhotosLoader waits
              // on, so a request pushed while the loader is waiting wakes it.
              synchronized(photoQueue.photosToLoad){
                photoQueue.photosToLoad.push(p);
                photoQueue.photosToLoad.notifyAll();
              }

            //start thread if it's not started yet
            if(photosLoaderThread.getState() == Thread.State.NEW){
                photosLoaderThread.start();
            }
            // The placeholder stays until BitmapDisplayer replaces it. PhotosLoader posts the
            // image only if the view's tag equals this url, so the tag must be set to it.
            imageView.setImageResource(this.placeholderResId);
        }
    }
        
    Bitmap fetchBitmap(String url) {
        
        //I identify images by hashcode.
        String filename=String.valueOf(url.hashCode());
        // The cache file is named by the url's hashCode, so two urls with equal hash codes share
        // one file.
        File f=new File(cacheDir, filename);
        Bitmap bitmap = null;
        // A missing or undecodable file gives null here, which leads to the download below.
        bitmap = decodeFile(f);
        if(bitmap == null){
        	//not usable from the cache, download it into the cache file
            try {
                // try-with-resources closes both streams before the second decode, so that decode
                // sees every written byte.
                try (InputStream is = new URL(url).openStream();
                        OutputStream os = new FileOutputStream(f)) {
                    StreamUtils.copy(is, os);
                }
                bitmap = decodeFile(f);
            } catch (Exception e) {
                e.printStackTrace();
                // A copy that failed partway is no cached image.
                f.delete();
                bitmap = null;
            }
        }
        return bitmap;
    }

    //decodes image and scales it to reduce memory consumption
    private static Bitmap decodeFile(File f){
        Bitmap b = null;
        int IMAGE_MAX_SIZE = 70;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; the file
            // is then opened a second time for the real decode.
            o.inJustDecodeBounds = true;
            
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            
            //halve the size while both sides stay at least IMAGE_MAX_SIZE
            int scale = 1;
            int width = o.outWidth;
            int height = o.outHeight;
            // Example: a 300x200 image halves once to 150x100 with scale 2. Halving again would
            // give 75x50, and 50 is under 70, so it decodes at about 150x100. If the bounds decode
            // fails, outWidth is -1, the loop never runs and scale stays 1.
            while (width / 2 >= IMAGE_MAX_SIZE && height / 2 >= IMAGE_MAX_SIZE) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(f)) {
                b = BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (IOException e) {}
        // Null when the file is missing or is not a decodable image; fetchBitmap treats this as a
        // cache miss.
        return b;
    }
}

// End of ImageLoader.java
