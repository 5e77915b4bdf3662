package com.dorvivel.Modern.Tv.Stand;

/**
 * When InterstitialHelperBase runs a pending action, as getState() returns it.
 */
public final class PendingActionMode {
    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_DISMISS = 2;
    public static final int ON_DISMISS_OR_COMPLETE = 3;

    private PendingActionMode() {
    }
}
