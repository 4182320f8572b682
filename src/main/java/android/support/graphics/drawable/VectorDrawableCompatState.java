/*
 * Holds the state shared by the drawables made from it: a VPathRenderer, tint, tint mode,
 * auto-mirroring and fields for a cached bitmap. The copy constructor gives the copy its own
 * renderer and paints, so drawing with one does not change the other. newDrawable wraps this state
 * in a VectorStateDrawable.
 */
package android.support.graphics.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

final class VectorDrawableCompatState extends Drawable.ConstantState {
    PorterDuff.Mode mTintMode;
    int mCachedRootAlpha;
    int mChangingConfigurations;
    boolean mAutoMirrored;
    VPathRenderer mVPathRenderer;
    boolean mCacheDirty;
    ColorStateList mCachedTint;
    PorterDuff.Mode mCachedTintMode;
    Bitmap mCachedBitmap;
    Paint mTempPaint;
    boolean mCachedAutoMirrored;
    ColorStateList mTint;

    public VectorDrawableCompatState() {
        mTint = null;
        mTintMode = VectorDrawableCompat.DEFAULT_TINT_MODE;
        mVPathRenderer = new VPathRenderer();
    }

    public VectorDrawableCompatState(VectorDrawableCompatState source) {
        mTint = null;
        mTintMode = VectorDrawableCompat.DEFAULT_TINT_MODE;
        // With a null source only the tint defaults are set, and mVPathRenderer stays null.
        if(source != null) {
            this.mChangingConfigurations = source.mChangingConfigurations;
            this.mVPathRenderer = new VPathRenderer(source.mVPathRenderer);
            // The renderer copy constructor does not copy paints, so they are copied here to keep
            // the two states from sharing mutable Paint objects.
            if(source.mVPathRenderer.mFillPaint != null) {
                this.mVPathRenderer.mFillPaint = new Paint(source.mVPathRenderer.mFillPaint);
            }

            if(source.mVPathRenderer.mStrokePaint != null) {
                this.mVPathRenderer.mStrokePaint = new Paint(source.mVPathRenderer.mStrokePaint);
            }

            this.mTint = source.mTint;
            this.mTintMode = source.mTintMode;
            this.mAutoMirrored = source.mAutoMirrored;
        }

    }

    /**
     * mCachedBitmap must already be allocated. It is erased to transparent first because the
     * renderer draws over whatever pixels are there.
     */
    public final void updateCachedBitmap(int width, int height) {
        this.mCachedBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(this.mCachedBitmap);
        this.mVPathRenderer.draw(canvas, width, height, null);
    }

    @Override
    public final Drawable newDrawable() {
        return new VectorStateDrawable(this);
    }

    /**
     * The resources argument is ignored; the result matches newDrawable().
     */
    @Override
    public final Drawable newDrawable(Resources resources) {
        return new VectorStateDrawable(this);
    }

    @Override
    public final int getChangingConfigurations() {
        return this.mChangingConfigurations;
    }
}
