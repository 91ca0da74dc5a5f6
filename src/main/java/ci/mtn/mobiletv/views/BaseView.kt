package ci.mtn.mobiletv.views

import android.content.Context

/**
 * What every presenter's view offers.
 */
interface BaseView {
    fun context(): Context

    fun showError(throwable: Throwable)

    fun noConnection()
}
