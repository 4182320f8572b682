/*
 * Activity subclass that adds no behaviour beyond AppCompatActivity.
 */
package com.garvafen.mediasync.facebook;

import android.support.v7.app.AppCompatActivity;

public class SharingActivity extends AppCompatActivity  {

    public SharingActivity() {
    }

}
