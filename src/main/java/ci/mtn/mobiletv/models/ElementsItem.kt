package ci.mtn.mobiletv.models

/**
 * One element of a menu: a sub-menu, a VOD or a live channel, shown through its cell.
 */
class ElementsItem {
    var type: String? = null
    var menu: Menu? = null
    var vod: Vod? = null
    var cell: Cell? = null
    var live: Live? = null

    class Menu {
        var key: String? = null
    }

    class Vod {
        var id: String? = null
    }

    class Cell {
        var title: String? = null
        var thumbnail: String? = null
        var description: String? = null
        var lock: Boolean? = null
    }

    class Live {
        var id: String? = null
        var has_video: Boolean? = null
    }
}
