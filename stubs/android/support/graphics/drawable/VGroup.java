// Stand-in for the support library's vector group node (VGroup): children and transform matrices,
// the members VPathRenderer uses.
package android.support.graphics.drawable;

import android.graphics.Matrix;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;

final class VGroup {
    final ArrayList mChildren = new ArrayList();
    final Matrix mStackedMatrix = new Matrix();
    final Matrix mLocalMatrix = new Matrix();

    VGroup() {
    }

    VGroup(VGroup copy, ArrayMap names) {
        mLocalMatrix.set(copy.mLocalMatrix);
        for (Object child : copy.mChildren) {
            mChildren.add(child instanceof VGroup ? new VGroup((VGroup) child, names) : child);
        }
    }
}
