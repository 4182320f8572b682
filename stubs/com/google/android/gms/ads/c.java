// Stand-in for the ad service's ad request, which the stand-in banner ignores.
package com.google.android.gms.ads;

public class c {
}
