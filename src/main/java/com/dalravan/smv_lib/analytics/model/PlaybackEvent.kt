package com.dalravan.smv_lib.analytics.model

/**
 * A stream's change of state, as handed to a ContentListener.
 */
class PlaybackEvent
