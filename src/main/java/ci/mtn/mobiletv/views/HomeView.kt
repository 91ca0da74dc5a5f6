/*
 * View that receives a menu's content and the details for playing a video.
 */
package ci.mtn.mobiletv.views

import ci.mtn.mobiletv.models.SmvChannelTvResponse

interface HomeView : BaseView {
    fun showContent(response: SmvChannelTvResponse)

    fun showVideoPlayer(videosInfos: HashMap<String, Any>)
}
