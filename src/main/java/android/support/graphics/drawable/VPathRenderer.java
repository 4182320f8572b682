/*
 * Draws a vector image, held as a tree of groups and paths, onto a canvas scaled from the viewport
 * to the requested pixel size. draw starts drawGroupTree at the root with the identity matrix.
 * drawGroupTree recurses through the tree, composing each group's local matrix onto its parent's
 * stacked matrix. Clip paths narrow the canvas clip. Other paths are trimmed if asked, then filled
 * and stroked with paints created on first use. mPath, mRenderPath, mFinalPathMatrix and
 * mPathMeasure are scratch objects reused for every node, so one renderer must not run two draws
 * at once.
 */
package android.support.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v4.util.ArrayMap;

final class VPathRenderer {
    /**
     * Parent transform for the root group. It is static and shared by every renderer, so it must
     * never be modified.
     */
    private static final Matrix IDENTITY_MATRIX = new Matrix();
    /**
     * Maps node names to nodes. The copy constructor hands it to the copied group tree and adds
     * the root name pointing at this renderer.
     */
    final ArrayMap mVGTargetsMap;
    final VGroup mRootGroup;
    String mRootName;
    Paint mStrokePaint;
    float mViewportWidth;
    Paint mFillPaint;
    private PathMeasure mPathMeasure;
    private int mChangingConfigurations;
    float mViewportHeight;
    float mBaseHeight;
    /**
     * Viewport-to-pixel transform for the path being drawn, rebuilt for each path node.
     */
    private final Matrix mFinalPathMatrix;
    /**
     * Receives each node's path from toPath, and after trimming it holds the trimmed segments.
     */
    private final Path mPath;
    private final Path mRenderPath;
    /**
     * Whole-image alpha from 0 to 255. setAlpha(0.5f) stores (int) 127.5 = 127, and getAlpha then
     * returns 127/255, about 0.498.
     */
    int mRootAlpha;
    float mBaseWidth;

    public VPathRenderer() {
        mFinalPathMatrix = new Matrix();
        mBaseWidth = 0.0F;
        mBaseHeight = 0.0F;
        mViewportWidth = 0.0F;
        mViewportHeight = 0.0F;
        mRootAlpha = 255;
        mRootName = null;
        mVGTargetsMap = new ArrayMap();
        mRootGroup = new VGroup();
        mPath = new Path();
        mRenderPath = new Path();
    }

    public VPathRenderer(VPathRenderer source) {
        mFinalPathMatrix = new Matrix();
        mBaseWidth = 0.0F;
        mBaseHeight = 0.0F;
        mViewportWidth = 0.0F;
        mViewportHeight = 0.0F;
        mRootAlpha = 255;
        mRootName = null;
        mVGTargetsMap = new ArrayMap();
        // The copied tree registers its named nodes in this renderer's new map, not in the
        // source's map.
        mRootGroup = new VGroup(source.mRootGroup, mVGTargetsMap);
        mPath = new Path(source.mPath);
        mRenderPath = new Path(source.mRenderPath);
        mBaseWidth = source.mBaseWidth;
        mBaseHeight = source.mBaseHeight;
        mViewportWidth = source.mViewportWidth;
        mViewportHeight = source.mViewportHeight;
        mChangingConfigurations = source.mChangingConfigurations;
        mRootAlpha = source.mRootAlpha;
        mRootName = source.mRootName;
        if(source.mRootName != null) {
            mVGTargetsMap.put(source.mRootName, this);
        }

    }

    public final void setRootAlpha(int alpha) {
        mRootAlpha = alpha;
    }

    public final int getRootAlpha() {
        return mRootAlpha;
    }

    public final void setAlpha(float alpha) {
        this.setRootAlpha((int) (255.0F * alpha));
    }

    public final float getAlpha() {
        return this.getRootAlpha() / 255.0F;
    }

    private void drawGroupTree(VGroup group, Matrix parentMatrix, Canvas canvas, int width, int height, ColorFilter filter) {
        // stacked = parent × local. Because of preConcat, a point goes through the group's own
        // transform first and the parent's second; child groups receive this stacked matrix as
        // their parent.
        group.mStackedMatrix.set(parentMatrix);
        group.mStackedMatrix.preConcat(group.mLocalMatrix);
        // Clips set by clip-path children affect only the later children of this group; restore at
        // the end keeps them from leaking into the parent's later siblings.
        canvas.save();

        for(int index = 0; index < group.mChildren.size(); ++index) {
            Object child = group.mChildren.get(index);
            if(child instanceof VGroup) {
                this.drawGroupTree((VGroup) child, group.mStackedMatrix, canvas, width, height, filter);
            } else if(child instanceof VPath) {
                VPath pathNode = (VPath) child;
                // Example: a 24×24 viewport drawn at 48×72 gives scaleX 2, scaleY 3 and minScale
                // 2.
                float scaleX = width / this.mViewportWidth;
                float scaleY = height / this.mViewportHeight;
                float minScale = Math.min(scaleX, scaleY);
                Matrix groupMatrix = group.mStackedMatrix;
                this.mFinalPathMatrix.set(groupMatrix);
                // The viewport scaling is applied after all group transforms.
                this.mFinalPathMatrix.postScale(scaleX, scaleY);
                // Derive the stroke scale from the group matrix applied to two unit vectors
                float[] unitVectors = new float[]{0.0F, 1.0F, 1.0F, 0.0F};
                // mapVectors ignores translation. For a uniform scale of 2 the vectors become
                // (0,2) and (2,0): both lengths are 2, the cross product is -4, and the stroke
                // scale is 4/2 = 2. A matrix that collapses the plane gives 0.
                groupMatrix.mapVectors(unitVectors);
                float firstLength = (float) Math.hypot(unitVectors[0], unitVectors[1]);
                float secondLength = (float) Math.hypot(unitVectors[2], unitVectors[3]);
                float crossProduct = unitVectors[0] * unitVectors[3] - unitVectors[1] * unitVectors[2];
                float maxLength = Math.max(firstLength, secondLength);
                float strokeScale = 0.0F;
                if(maxLength > 0.0F) {
                    strokeScale = Math.abs(crossProduct) / maxLength;
                }

                // A zero stroke scale skips the node entirely, including its fill and its clip.
                if(strokeScale != 0.0F) {
                    pathNode.toPath(this.mPath);
                    Path nodePath = this.mPath;
                    this.mRenderPath.reset();
                    if(pathNode.isClipPath()) {
                        // canvas.clipPath intersects with the current clip, so nested clip paths
                        // narrow it further.
                        this.mRenderPath.addPath(nodePath, this.mFinalPathMatrix);
                        canvas.clipPath(this.mRenderPath);
                    } else {
                        VFullPath fullPath = (VFullPath) pathNode;
                        // Trim the path to the requested start/end fractions, wrapping around when needed
                        if(fullPath.mTrimPathStart != 0.0F || fullPath.mTrimPathEnd != 1.0F) {
                            // Example: start 0.2, end 0.9, offset 0.3 give 0.5 and 1.2 % 1 = 0.2.
                            // Because start is now past end, two segments are taken: 0.5L to L and
                            // 0 to 0.2L. With start 0.25 and end 1.0, end wraps to 0, giving 0.25L
                            // to L plus an empty 0 to 0.
                            float trimStart = (fullPath.mTrimPathStart + fullPath.mTrimPathOffset) % 1.0F;
                            float trimEnd = (fullPath.mTrimPathEnd + fullPath.mTrimPathOffset) % 1.0F;
                            if(this.mPathMeasure == null) {
                                this.mPathMeasure = new PathMeasure();
                            }

                            // The length is measured before nodePath is reset. nodePath is the
                            // same object as mPath, so getSegment writes the trimmed pieces back
                            // into it.
                            this.mPathMeasure.setPath(this.mPath, false);
                            float length = this.mPathMeasure.getLength();
                            trimStart *= length;
                            trimEnd *= length;
                            nodePath.reset();
                            if(trimStart > trimEnd) {
                                // startWithMoveTo true makes each piece begin its own contour
                                // rather than joining the previous one.
                                this.mPathMeasure.getSegment(trimStart, length, nodePath, true);
                                this.mPathMeasure.getSegment(0.0F, trimEnd, nodePath, true);
                            } else {
                                this.mPathMeasure.getSegment(trimStart, trimEnd, nodePath, true);
                            }

                            nodePath.rLineTo(0.0F, 0.0F);
                        }

                        this.mRenderPath.addPath(nodePath, this.mFinalPathMatrix);
                        // A fill colour of 0 draws no fill.
                        if(fullPath.mFillColor != 0) {
                            // Created once and reused for every later path;
                            // VectorDrawableCompatState copies it when the renderer is copied.
                            if(this.mFillPaint == null) {
                                this.mFillPaint = new Paint();
                                this.mFillPaint.setStyle(Paint.Style.FILL);
                                this.mFillPaint.setAntiAlias(true);
                            }

                            Paint fill = this.mFillPaint;
                            fill.setColor(VectorDrawableCompat.applyAlpha(fullPath.mFillColor, fullPath.mFillAlpha));
                            fill.setColorFilter(filter);
                            canvas.drawPath(this.mRenderPath, fill);
                        }

                        if(fullPath.mStrokeColor != 0) {
                            if(this.mStrokePaint == null) {
                                this.mStrokePaint = new Paint();
                                this.mStrokePaint.setStyle(Paint.Style.STROKE);
                                this.mStrokePaint.setAntiAlias(true);
                            }

                            Paint stroke = this.mStrokePaint;
                            // A null join or cap leaves whatever is already set on the shared
                            // paint.
                            if(fullPath.mStrokeLineJoin != null) {
                                stroke.setStrokeJoin(fullPath.mStrokeLineJoin);
                            }

                            if(fullPath.mStrokeLineCap != null) {
                                stroke.setStrokeCap(fullPath.mStrokeLineCap);
                            }

                            stroke.setStrokeMiter(fullPath.mStrokeMiterlimit);
                            stroke.setColor(VectorDrawableCompat.applyAlpha(fullPath.mStrokeColor, fullPath.mStrokeAlpha));
                            stroke.setColorFilter(filter);
                            // Example: stroke scale 2, minScale 2 and a path width of 1.5 give a 6
                            // pixel stroke.
                            stroke.setStrokeWidth(strokeScale * minScale * fullPath.mStrokeWidth);
                            canvas.drawPath(this.mRenderPath, stroke);
                        }
                    }
                }
            }
        }

        canvas.restore();
    }

    /**
     * Drawing starts at the root with the identity matrix as the parent transform.
     */
    public final void draw(Canvas canvas, int width, int height, ColorFilter filter) {
        this.drawGroupTree(this.mRootGroup, IDENTITY_MATRIX, canvas, width, height, null);
    }
}
