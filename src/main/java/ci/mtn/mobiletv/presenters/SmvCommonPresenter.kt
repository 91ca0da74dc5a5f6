package ci.mtn.mobiletv.presenters

import android.content.Context
import ci.mtn.mobiletv.services.SmvRetrofitService
import ci.mtn.mobiletv.services.SmvService
import ci.mtn.mobiletv.views.BaseView

/**
 * What every presenter shares: the view's context and the API service.
 */
open class SmvCommonPresenter(view: BaseView) {
    protected val context: Context = view.context()
    protected var smvService: SmvService? = SmvRetrofitService.instance?.createSmvService(context)
}
