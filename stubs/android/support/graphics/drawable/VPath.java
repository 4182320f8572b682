// Stand-in for the support library's vector path node (VPath), with only the members VPathRenderer calls.
package android.support.graphics.drawable;

import android.graphics.Path;

class VPath {
    private final Path path = new Path();
    private final boolean clip;

    VPath(boolean clip) {
        this.clip = clip;
    }

    /** Writes this node's outline into the given path. */
    void toPath(Path target) {
        target.reset();
        target.addPath(path);
    }

    boolean isClipPath() {
        return clip;
    }
}
