/*
 * Tests, under Robolectric, when an interstitial over a gallery screen runs its pending action for
 * each PendingActionMode, and how the audio receiver takes a paused broadcast. Each test builds
 * the screen, loads an interstitial with a mode and calls show(action). It then presses one of the
 * dialog's buttons and idles the main looper. The action counts its runs and records whether the
 * ad dialog was up at that moment, which tells the before-show point from the after-show point.
 */
package com.dorvivel.Modern.Tv.Stand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The pending action around an interstitial, shown by the ad network's stand-in over a gallery
 * screen, and the audio receiver that the app registers.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {
    private Gallery114741_Content screen;
    private int runs;
    private boolean adShowingWhenRun;

    /**
     * Sets adShowingWhenRun from the latest dialog each time it runs, so a later run overwrites
     * the snapshot.
     */
    private final Runnable action = new Runnable() {
        @Override
        public void run() {
            runs++;
            adShowingWhenRun = ad() != null && ad().isShowing();
        }
    };

    @Before
    public void openScreen() {
        // setup() drives the activity through create, start and resume, so it is not finishing and
        // canShow lets the dialog appear.
        screen = Robolectric.buildActivity(Gallery114741_Content.class).setup().get();
    }

    @Test
    public void beforeShowRunsTheActionBeforeTheAdAndOnlyOnce() {
        assertTrue(loaded(PendingActionMode.BEFORE_SHOW).show(action));
        assertEquals(1, runs);
        assertFalse(adShowingWhenRun);
        assertTrue(ad().isShowing());
        // The positive button reports complete() and then closes the dialog, which reports
        // dismiss(); a count still at 1 shows neither step runs the action again.
        close(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, runs);
    }

    @Test
    public void afterShowRunsTheActionOnceTheAdShows() {
        assertTrue(loaded(PendingActionMode.AFTER_SHOW).show(action));
        assertEquals(1, runs);
        assertTrue(adShowingWhenRun);
        close(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, runs);
    }

    @Test
    public void onDismissWaitsForTheAdToCloseNotToFinish() {
        loaded(PendingActionMode.ON_DISMISS).show(action);
        assertEquals(0, runs);
        close(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, runs);
        assertFalse(adShowingWhenRun);
    }

    @Test
    public void onDismissOrCompleteRunsAtWhicheverComesFirst() {
        loaded(PendingActionMode.ON_DISMISS_OR_COMPLETE).show(action);
        assertEquals(0, runs);
        close(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, runs);
        // Finish reports complete() while the dialog is still showing, so the action runs then,
        // and the dismiss that follows does not run it a second time.
        assertTrue(adShowingWhenRun);

        // The second round presses Close, which only dismisses, so the action waits for dismissal
        // and finds the dialog gone.
        runs = 0;
        loaded(PendingActionMode.ON_DISMISS_OR_COMPLETE).show(action);
        close(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, runs);
        assertFalse(adShowingWhenRun);
    }

    @Test
    public void withNoAdTheActionRunsAtOnce() {
        // Without load(), isReady() is false, so show returns false, runs the action directly and
        // builds no dialog.
        assertFalse(new AdNetworkInterstitial(screen, PendingActionMode.ON_DISMISS).show(action));
        assertEquals(1, runs);
        assertNull(ad());
    }

    @Test
    public void aFinishedInterstitialReloadsTheScreensBanner() {
        LinearLayout ads = screen.findViewById(R.id.contentAdLayout);
        View banner = ads.getChildAt(0);
        loaded(PendingActionMode.ON_DISMISS).show(action);
        // The banner is left alone while the ad is open; after closing, the layout again holds one
        // child, but a new view.
        assertSame(banner, ads.getChildAt(0));
        close(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, ads.getChildCount());
        assertNotSame(banner, ads.getChildAt(0));
    }

    @Test
    public void audioReceiverTakesOnlyTheFirstPausedBroadcastAfterTheFlag() {
        Intent paused = new Intent("").putExtra("", AudioService.State.Paused.name());
        AudioItem earlier = new AudioItem();
        InterstitialHelperBase.pausedAudio = earlier;
        // The receiver acts only while this flag is set, and clears it on the first matching
        // broadcast.
        InterstitialHelperBase.audioPaused = true;
        InterstitialHelperBase.localBroadcastManager.sendBroadcast(paused);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(InterstitialHelperBase.audioPaused);
        // The broadcast's item replaced the earlier one (the state and the item share the
        // code's extra name, so the item read back is none).
        assertNull(InterstitialHelperBase.pausedAudio);

        // With the flag now cleared, this broadcast must leave the restored item in place.
        InterstitialHelperBase.pausedAudio = earlier;
        InterstitialHelperBase.localBroadcastManager.sendBroadcast(paused);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(earlier, InterstitialHelperBase.pausedAudio);
    }

    private AdNetworkInterstitial loaded(int mode) {
        AdNetworkInterstitial interstitial = new AdNetworkInterstitial(screen, mode);
        // Marks the interstitial ready, so the next show() displays the dialog.
        interstitial.load();
        return interstitial;
    }

    private static AlertDialog ad() {
        // Returns null when no dialog has been shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void close(int button) {
        ad().getButton(button).performClick();
        // Idling runs work queued on the main thread, such as the dialog's dismiss callbacks,
        // before the test checks the counts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
