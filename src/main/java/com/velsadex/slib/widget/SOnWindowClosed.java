package com.velsadex.slib.widget;

/**
 * Told when an overlay window is closed, with the answer it was closed by.
 */
public interface SOnWindowClosed {
    void onClosed(int answer);
}
