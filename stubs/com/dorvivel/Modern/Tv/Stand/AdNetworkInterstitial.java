/*
 * STAND-IN for the ad network's interstitial, which cannot be had here. It serves no ads: load()
 * readies a placeholder, which show(action) displays as a dialog marked as an ad (the base class
 * asks isAvailable() between its before-show and after-show points, so the placeholder is shown
 * there). Finishing the placeholder reports complete(); closing it, in either way, reports dismiss().
 */
package com.dorvivel.Modern.Tv.Stand;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class AdNetworkInterstitial extends InterstitialHelperBase {
    private final Activity activity;
    private final int mode;
    private boolean loaded = false;
    private boolean dismissed = false;

    public AdNetworkInterstitial(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void load() {
        loaded = true;
    }

    @Override
    protected boolean canShow(Activity activity) {
        return !activity.isFinishing();
    }

    @Override
    protected boolean isReady() {
        return loaded;
    }

    @Override
    protected int getState() {
        return mode;
    }

    @Override
    protected boolean isDismissed() {
        return dismissed;
    }

    @Override
    protected boolean isAvailable() {
        if (!isReady() || !canShow(activity)) {
            return false;
        }
        loaded = false;
        dismissed = false;
        new AlertDialog.Builder(activity)
                .setMessage("Ad")
                .setPositiveButton("Finish", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        complete();
                    }
                })
                .setNegativeButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissed = true;
                        dismiss();
                    }
                })
                .show();
        return true;
    }
}
