package com.garvafen.mediasync;

import android.app.Activity;

public class MediaPlayerAudioActivity extends Activity {
}
