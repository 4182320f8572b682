// Stand-in for the support library's vector path node (VPath), with only the members q.java calls.
package android.support.a.a;

import android.graphics.Path;

class p {
    private final Path path = new Path();
    private final boolean clip;

    p(boolean clip) {
        this.clip = clip;
    }

    /** Writes this node's outline into the given path. */
    void a(Path target) {
        target.reset();
        target.addPath(path);
    }

    /** True for a clip path. */
    boolean a() {
        return clip;
    }
}
