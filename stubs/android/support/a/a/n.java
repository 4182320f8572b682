// Stand-in for the support library's filled and stroked vector path (VFullPath): the fields q.java reads.
package android.support.a.a;

import android.graphics.Paint;

final class n extends p {
    float g_2 = 0.0F;
    float h = 1.0F;
    float i = 0.0F;
    int c = 0;
    float f = 1.0F;
    int a = 0;
    float d = 1.0F;
    Paint.Join k_2 = Paint.Join.MITER;
    Paint.Cap j_2 = Paint.Cap.BUTT;
    float l = 4.0F;
    float b = 0.0F;

    n() {
        super(false);
    }
}
