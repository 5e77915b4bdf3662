package com.dorvivel.Modern.Tv.Stand;

/**
 * Where the app places ads.
 */
public final class AdPlacements {
    private AdPlacements() {
    }

    public enum AdSlot {
        CONTENT
    }
}
