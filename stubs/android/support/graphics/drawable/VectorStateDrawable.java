// Stand-in for the support library's vector drawable (VectorDrawableCompat) as the drawable that
// VectorDrawableCompatState hands out, since the library's own takes only its nested state: it draws
// the renderer held by that state.
package android.support.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class VectorStateDrawable extends Drawable {
    private final VectorDrawableCompatState state;
    private ColorFilter colorFilter;

    VectorStateDrawable(VectorDrawableCompatState state) {
        this.state = state;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        state.mVPathRenderer.draw(canvas, bounds.width(), bounds.height(), colorFilter);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        state.mVPathRenderer.setRootAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        colorFilter = filter;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
