/*
 * Runnable run on the UI thread that puts a loaded bitmap into its ImageView. When loading
 * produced no bitmap, it shows the loader's placeholder resource instead.
 */
package com.garvafen.mediasync.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

//Used to display bitmap in the UI thread
final class BitmapDisplayer implements Runnable
{
	Bitmap bitmap;
    ImageView imageView;
    final ImageLoader loader;
    
    public BitmapDisplayer(ImageLoader loader, Bitmap b, ImageView i){
    	this.loader = loader;
    	bitmap = b;
    	imageView = i;
    }
    @Override
    public void run()
    {
    	if( this.bitmap != null )
    		imageView.setImageBitmap(bitmap);
    	else
    		imageView.setImageResource(this.loader.placeholderResId);
    }
}

// End of BitmapDisplayer.java
