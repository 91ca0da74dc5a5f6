package com.dalravan.smv_lib.data.model

import com.google.gson.annotations.SerializedName

/**
 * One ad: its image, and what a tap opens (a menu, or a live channel that may be locked).
 */
class AdItem {
    var type: String? = null
    var image: Image? = null
    var menu: Menu? = null
    var cell: Cell? = null
    var live: Live? = null

    class Image {
        var url: String? = null
    }

    class Menu {
        var key: String? = null
    }

    class Cell {
        var title: String? = null
        var lock: Boolean? = null
    }

    class Live {
        var id: String? = null
        @SerializedName("has_video")
        var hasVideo: Boolean? = null
    }
}
