package com.dalravan.smv_lib.analytics;

import com.dalravan.smv_lib.analytics.model.PlaybackEvent;

/**
 * A listener that receives callback events whenever a stream goes into a new state.
 */
public interface ContentListener {

    void onStart(PlaybackEvent mediaInfo);

    void onPause(PlaybackEvent mediaInfo);

    void onStop(PlaybackEvent mediaInfo);
}
