package com.dorvivel.Modern.Tv.Stand;

/**
 * The audio player's states, as its broadcasts name them.
 */
public final class AudioService {
    private AudioService() {
    }

    public enum State {
        Paused
    }
}
