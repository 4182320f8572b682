package android.support.a.a;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

final class r extends Drawable.ConstantState {
    PorterDuff.Mode d;
    int i;
    int a;
    boolean e;
    q b;
    boolean k;
    ColorStateList g;
    PorterDuff.Mode h;
    Bitmap f;
    Paint l_2;
    boolean j;
    ColorStateList c;

    public r() {
        c = null;
        d = l.a;
        b = new q();
    }

    public r(r source) {
        c = null;
        d = l.a;
        if(source != null) {
            this.a = source.a;
            this.b = new q(source.b);
            if(source.b.n != null) {
                this.b.n = new Paint(source.b.n);
            }

            if(source.b.m != null) {
                this.b.m = new Paint(source.b.m);
            }

            this.c = source.c;
            this.d = source.d;
            this.e = source.e;
        }

    }

    public final void a(int width, int height) {
        this.f.eraseColor(0);
        Canvas canvas = new Canvas(this.f);
        this.b.a(canvas, width, height, null);
    }

    @Override
    public final Drawable newDrawable() {
        return new l(this);
    }

    @Override
    public final Drawable newDrawable(Resources resources) {
        return new l(this);
    }

    @Override
    public final int getChangingConfigurations() {
        return this.a;
    }
}
