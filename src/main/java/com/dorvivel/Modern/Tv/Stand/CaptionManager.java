/*
 * Sets a caption view's visibility, with an optional alpha fade, through one lazily created shared
 * instance. The Context passed to getInstance is neither used nor kept.
 */
package com.dorvivel.Modern.Tv.Stand;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Shows or hides a photo page's caption, fading it when asked to animate. One instance serves the
 * whole app.
 */
public class CaptionManager {
    private static final long FADE_MILLIS = 300;
    private static CaptionManager instance;

    public static synchronized CaptionManager getInstance(Context context) {
        if (instance == null) {
            instance = new CaptionManager();
        }
        return instance;
    }

    public void showCaption(View caption, boolean visible, boolean animate) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Returns early when the view already has the wanted state, so a repeated call starts no
        // second fade.
        if (caption.getVisibility() == visibility) {
            return;
        }
        if (animate) {
            AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(FADE_MILLIS);
            caption.startAnimation(fade);
        }
        caption.setVisibility(visibility);
    }
}
