package ci.mtn.mobiletv.models

/**
 * One menu: its key as name, its type and its elements.
 */
class SmvChannelTvResponse {
    var data: Data? = null

    class Data {
        var name: String? = null
        var type: String? = null
        var elements: List<ElementsItem>? = null
    }
}
