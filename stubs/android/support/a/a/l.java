// Stand-in for the support library's vector drawable (VectorDrawableCompat), with only the members
// that q.java and r.java call: it draws the renderer held by its constant state.
package android.support.a.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class l extends Drawable {
    /** Default tint mode. */
    static final PorterDuff.Mode a = PorterDuff.Mode.SRC_IN;

    private final r state;
    private ColorFilter colorFilter;

    l(r state) {
        this.state = state;
    }

    /** Scales the alpha byte of a colour by the given fraction. */
    static int a(int color, float alpha) {
        int scaled = (int) (((color >>> 24) & 0xFF) * alpha);
        return (color & 0x00FFFFFF) | (scaled << 24);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        state.b.a(canvas, bounds.width(), bounds.height(), colorFilter);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        state.b.setRootAlpha(alpha);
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
