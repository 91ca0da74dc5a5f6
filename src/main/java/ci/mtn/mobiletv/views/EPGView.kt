/*
 * View that the guide presenter fills with the list of programmes.
 */
package ci.mtn.mobiletv.views

import ci.mtn.mobiletv.models.SmvEpgNinaResponse

interface EPGView : BaseView {
    fun showEpg(epgs: List<SmvEpgNinaResponse>)
}
