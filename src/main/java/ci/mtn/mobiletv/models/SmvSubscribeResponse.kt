package ci.mtn.mobiletv.models

/**
 * A subscription or coupon accepted; the caller reads only the HTTP code.
 */
class SmvSubscribeResponse
