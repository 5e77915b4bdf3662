package com.dorvivel.Modern.Tv.Stand;

import android.app.Application;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Keeps the application context for the code that runs before a screen has one, and registers
 * the audio receiver of InterstitialHelperBase.
 */
public class GalleryApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        InterstitialHelperBase.appContext = this;
        InterstitialHelperBase.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        InterstitialHelperBase.localBroadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
    }
}
