package com.garvafen.mediasync;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class FixAdobeWebView extends WebView {

    View placeholderView;
    private boolean flashSurfaceDrawn;

    public FixAdobeWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Add a placeholder child view to the web view.
        placeholderView = new BlankSurfaceView(this, context);
        addView(placeholderView);
    }

    /*
     * Override drawChild(). The first time a FlashPaintSurface is met it is
     * not drawn; the flashSurfaceDrawn flag is set and true is returned.
     * Every other child is drawn as the base class normally would.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean isRet = true;
        if (!flashSurfaceDrawn && child.getClass().getName().equals("com.adobe.flashplayer.FlashPaintSurface")) {

            // First time through: skip the drawing and set the flashSurfaceDrawn flag.
            flashSurfaceDrawn = true;
        } else {
            // Any other view we let it draw as the base class normally would.
            isRet = super.drawChild(canvas, child, drawingTime);
        }

        return isRet;
    }
}
