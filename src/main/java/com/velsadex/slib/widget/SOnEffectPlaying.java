package com.velsadex.slib.widget;

/**
 * Told when a view's animated effect starts and when it has finished.
 */
public interface SOnEffectPlaying {
    void started();
    void finished();
}
