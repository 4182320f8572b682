// Stand-in for the support library's vector group node (VGroup): children and transform matrices,
// the members q.java uses.
package android.support.a.a;

import android.graphics.Matrix;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;

final class o {
    final ArrayList a = new ArrayList();
    final Matrix d = new Matrix();
    final Matrix k_2 = new Matrix();

    o() {
    }

    o(o copy, ArrayMap names) {
        k_2.set(copy.k_2);
        for (Object child : copy.a) {
            a.add(child instanceof o ? new o((o) child, names) : child);
        }
    }
}
