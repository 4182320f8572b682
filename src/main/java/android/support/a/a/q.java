package android.support.a.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v4.util.ArrayMap;

final class q {
    private static final Matrix k = new Matrix();
    final ArrayMap h;
    final o a;
    String g;
    Paint m;
    float d;
    Paint n;
    private PathMeasure o_2;
    private int p;
    float e;
    float c;
    private final Matrix l_2;
    private final Path i;
    private final Path j;
    int f;
    float b;

    public q() {
        l_2 = new Matrix();
        b = 0.0F;
        c = 0.0F;
        d = 0.0F;
        e = 0.0F;
        f = 255;
        g = null;
        h = new ArrayMap();
        a = new o();
        i = new Path();
        j = new Path();
    }

    public q(q source) {
        l_2 = new Matrix();
        b = 0.0F;
        c = 0.0F;
        d = 0.0F;
        e = 0.0F;
        f = 255;
        g = null;
        h = new ArrayMap();
        a = new o(source.a, h);
        i = new Path(source.i);
        j = new Path(source.j);
        b = source.b;
        c = source.c;
        d = source.d;
        e = source.e;
        p = source.p;
        f = source.f;
        g = source.g;
        if(source.g != null) {
            h.put(source.g, this);
        }

    }

    public final void setRootAlpha(int alpha) {
        f = alpha;
    }

    public final int getRootAlpha() {
        return f;
    }

    public final void setAlpha(float alpha) {
        this.setRootAlpha((int) (255.0F * alpha));
    }

    public final float getAlpha() {
        return this.getRootAlpha() / 255.0F;
    }

    private void a(o group, Matrix parentMatrix, Canvas canvas, int width, int height, ColorFilter filter) {
        group.d.set(parentMatrix);
        group.d.preConcat(group.k_2);
        canvas.save();

        for(int index = 0; index < group.a.size(); ++index) {
            Object child = group.a.get(index);
            if(child instanceof o) {
                this.a((o) child, group.d, canvas, width, height, filter);
            } else if(child instanceof p) {
                p pathNode = (p) child;
                float scaleX = width / this.d;
                float scaleY = height / this.e;
                float minScale = Math.min(scaleX, scaleY);
                Matrix groupMatrix = group.d;
                this.l_2.set(groupMatrix);
                this.l_2.postScale(scaleX, scaleY);
                // Derive the stroke scale from the group matrix applied to two unit vectors
                float[] unitVectors = new float[]{0.0F, 1.0F, 1.0F, 0.0F};
                groupMatrix.mapVectors(unitVectors);
                float firstLength = (float) Math.hypot(unitVectors[0], unitVectors[1]);
                float secondLength = (float) Math.hypot(unitVectors[2], unitVectors[3]);
                float crossProduct = unitVectors[0] * unitVectors[3] - unitVectors[1] * unitVectors[2];
                float maxLength = Math.max(firstLength, secondLength);
                float strokeScale = 0.0F;
                if(maxLength > 0.0F) {
                    strokeScale = Math.abs(crossProduct) / maxLength;
                }

                if(strokeScale != 0.0F) {
                    pathNode.a(this.i);
                    Path nodePath = this.i;
                    this.j.reset();
                    if(pathNode.a()) {
                        this.j.addPath(nodePath, this.l_2);
                        canvas.clipPath(this.j);
                    } else {
                        n fullPath = (n) pathNode;
                        // Trim the path to the requested start/end fractions, wrapping around when needed
                        if(fullPath.g_2 != 0.0F || fullPath.h != 1.0F) {
                            float trimStart = (fullPath.g_2 + fullPath.i) % 1.0F;
                            float trimEnd = (fullPath.h + fullPath.i) % 1.0F;
                            if(this.o_2 == null) {
                                this.o_2 = new PathMeasure();
                            }

                            this.o_2.setPath(this.i, false);
                            float length = this.o_2.getLength();
                            trimStart *= length;
                            trimEnd *= length;
                            nodePath.reset();
                            if(trimStart > trimEnd) {
                                this.o_2.getSegment(trimStart, length, nodePath, true);
                                this.o_2.getSegment(0.0F, trimEnd, nodePath, true);
                            } else {
                                this.o_2.getSegment(trimStart, trimEnd, nodePath, true);
                            }

                            nodePath.rLineTo(0.0F, 0.0F);
                        }

                        this.j.addPath(nodePath, this.l_2);
                        if(fullPath.c != 0) {
                            if(this.n == null) {
                                this.n = new Paint();
                                this.n.setStyle(Paint.Style.FILL);
                                this.n.setAntiAlias(true);
                            }

                            Paint fill = this.n;
                            fill.setColor(l.a(fullPath.c, fullPath.f));
                            fill.setColorFilter(filter);
                            canvas.drawPath(this.j, fill);
                        }

                        if(fullPath.a != 0) {
                            if(this.m == null) {
                                this.m = new Paint();
                                this.m.setStyle(Paint.Style.STROKE);
                                this.m.setAntiAlias(true);
                            }

                            Paint stroke = this.m;
                            if(fullPath.k_2 != null) {
                                stroke.setStrokeJoin(fullPath.k_2);
                            }

                            if(fullPath.j_2 != null) {
                                stroke.setStrokeCap(fullPath.j_2);
                            }

                            stroke.setStrokeMiter(fullPath.l);
                            stroke.setColor(l.a(fullPath.a, fullPath.d));
                            stroke.setColorFilter(filter);
                            stroke.setStrokeWidth(strokeScale * minScale * fullPath.b);
                            canvas.drawPath(this.j, stroke);
                        }
                    }
                }
            }
        }

        canvas.restore();
    }

    public final void a(Canvas canvas, int width, int height, ColorFilter filter) {
        this.a(this.a, k, canvas, width, height, null);
    }
}
