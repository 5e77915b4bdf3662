/*
 * STAND-IN for the ad network's banner view, which cannot be had here. It serves no ads: it shows a
 * plain placeholder, marked as an ad, in the place of a banner.
 */
package com.dorvivel.Modern.Tv.Stand;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AdNetworkBanner extends TextView {
    public AdNetworkBanner(Context context, String slot) {
        super(context);
        setText("Ad (" + slot + ")");
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFF59D);
        setTextColor(0xFF212121);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }
}
