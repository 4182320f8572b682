package com.garvafen.mediasync;

import android.app.Activity;

public class MediaPlayerVideoActivity extends Activity {
}
