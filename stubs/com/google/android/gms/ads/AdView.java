// Stand-in for the ad service's banner view: a plain empty view that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Would load an ad; the stand-in shows nothing. */
    public void loadAd(AdRequest request) {
    }
}
