package com.dorvivel.Modern.Tv.Stand;

import android.app.Activity;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

/**
 * Places the ad network's banner in a screen, and brings the banner back after an interstitial.
 */
public final class AdBanner {
    private static WeakReference<AndromoActivity> lastScreen = new WeakReference<AndromoActivity>(null);

    private AdBanner() {
    }

    /**
     * Puts the banner for the slot into the layout, replacing one already there.
     */
    public static void load(Activity activity, LinearLayout layout, AdPlacements.AdSlot slot) {
        layout.removeAllViews();
        layout.addView(new AdNetworkBanner(activity, slot.name()));
        if (activity instanceof AndromoActivity) {
            lastScreen = new WeakReference<AndromoActivity>((AndromoActivity) activity);
        }
    }

    /**
     * An interstitial is over: the screen that last loaded a banner gets its delayed ad load.
     */
    public static void onInterstitialFinished() {
        AndromoActivity screen = lastScreen.get();
        if (screen != null) {
            screen.onDelayedAdLoad();
        }
    }
}
