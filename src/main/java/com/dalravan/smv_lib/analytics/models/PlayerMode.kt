package com.dalravan.smv_lib.analytics.models

/**
 * What a statistic is about: a screen shown, a VOD or live stream played, or a new session.
 */
enum class PlayerMode {
    SCREEN,
    VOD,
    LIVE,
    SESSION
}
