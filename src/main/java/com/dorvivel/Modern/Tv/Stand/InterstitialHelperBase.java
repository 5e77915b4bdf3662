/*
 * Base class for interstitial ad helpers that run a caller's action at a point picked by the
 * subclass's getState(): before the ad shows, after it, on dismissal, or on dismissal or
 * completion. show() stores the action, and subclasses call dismiss() or complete() when the ad
 * ends; runPendingAction runs the stored action. dismiss() and complete() always tell AdBanner the
 * interstitial has finished. The static fields hold audio state shared by all helpers and updated
 * by AudioServiceReceiver.
 */
package com.dorvivel.Modern.Tv.Stand;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    static Context appContext;
    static AudioServiceReceiver audioReceiver = null;
    static android.support.v4.content.LocalBroadcastManager localBroadcastManager = null;
    static AudioItem pausedAudio = null;
    static boolean audioPaused = false;

    private Runnable pendingAction;
    boolean consumed = true;

    /**
     * Cleared before running, so each action runs at most once even when several hooks fire or it
     * throws, and an action that it sets through show() is kept.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            Runnable action = pendingAction;
            pendingAction = null;

            action.run();
        }
    }

    public String getDefaultKey() {
        return "developer_forgot_about_this_one";
    }

    protected abstract boolean canShow(Activity activity);

    /**
     * Returns whether an ad is available. Without one the action runs right away, so the caller
     * still gets it; in the dismissal modes, with an ad available, the action waits for dismiss()
     * or complete().
     */
    public final boolean show(Runnable pendingAction) {
        this.pendingAction = pendingAction;

        if (getState() == PendingActionMode.BEFORE_SHOW) {
            runPendingAction();

            AdBanner.onInterstitialFinished();
        }

        boolean result = isAvailable();

        if (!result || getState() == PendingActionMode.AFTER_SHOW) {
            runPendingAction();

            AdBanner.onInterstitialFinished();
        }

        return result;
    }

    protected abstract boolean isReady();
    protected abstract int getState();
    protected abstract boolean isDismissed();
    protected abstract boolean isAvailable();
    protected abstract void load();

    /**
     * In ON_DISMISS_OR_COMPLETE mode, whichever of dismiss() and complete() is called first runs
     * the action, and the other finds it already cleared.
     */
    protected final void dismiss() {
        if (getState() == PendingActionMode.ON_DISMISS || getState() == PendingActionMode.ON_DISMISS_OR_COMPLETE) {
            runPendingAction();
        }

        AdBanner.onInterstitialFinished();
    }

    protected final void complete() {
        if (getState() == PendingActionMode.ON_DISMISS_OR_COMPLETE) {

            runPendingAction();
        }

        AdBanner.onInterstitialFinished();
    }

    /**
     * On a Paused state it copies the intent's audio item into pausedAudio only while audioPaused
     * is set, then clears the flag, so each time the flag is set at most one item is captured.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("".equals(intent.getAction())) {
                    String action = intent.getStringExtra("");

                    switch (AudioService.State.valueOf(action)) {
                        case Paused:
                            if (audioPaused) {
                                pausedAudio = intent.getParcelableExtra("");
                                audioPaused = false;
                            }

                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
