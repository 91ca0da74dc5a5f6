package ci.mtn.mobiletv.models

/**
 * One programme of the guide.
 */
class SmvEpgNinaResponse {
    var title: String? = null
    var start: String? = null
    var end: String? = null
}
