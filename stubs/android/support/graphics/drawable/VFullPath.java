// Stand-in for the support library's filled and stroked vector path (VFullPath): the fields VPathRenderer reads.
package android.support.graphics.drawable;

import android.graphics.Paint;

final class VFullPath extends VPath {
    float mTrimPathStart = 0.0F;
    float mTrimPathEnd = 1.0F;
    float mTrimPathOffset = 0.0F;
    int mFillColor = 0;
    float mFillAlpha = 1.0F;
    int mStrokeColor = 0;
    float mStrokeAlpha = 1.0F;
    Paint.Join mStrokeLineJoin = Paint.Join.MITER;
    Paint.Cap mStrokeLineCap = Paint.Cap.BUTT;
    float mStrokeMiterlimit = 4.0F;
    float mStrokeWidth = 0.0F;

    VFullPath() {
        super(false);
    }
}
