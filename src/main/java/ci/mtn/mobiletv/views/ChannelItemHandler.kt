/*
 * Routes a selected channel-list element to the screen it needs: a sign-in screen, a subscription
 * page, a sub-menu, a radio fragment or the video player. load stores the response, the tapped
 * position and the presenter, and then starts an account check that passes this object as its
 * view. openSelectedElement and openMyAccount read those stored fields, so load must run first.
 * openSelectedElement chooses a branch from the menu name, then from the element's type and lock
 * flag. handleAdSelection routes an ad response the same way, but works directly on its arguments,
 * with no stored state and no account check.
 */
package ci.mtn.mobiletv.views

import android.content.Context
import android.widget.Toast
import ci.mtn.mobiletv.MainActivity
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.fragments.MENU_ITEM
import ci.mtn.mobiletv.fragments.MenuFragments
import ci.mtn.mobiletv.fragments.ItemFragmentFactory
import ci.mtn.mobiletv.models.ElementsItem
import ci.mtn.mobiletv.models.SmvChannelTvResponse
import ci.mtn.mobiletv.presenters.SmvPresenter
import ci.mtn.mobiletv.presenters.SmvMyAccountPresenter
import ci.mtn.mobiletv.utils.ConfigApp
import com.dalravan.smv_lib.analytics.SmvAnalytics
import com.dalravan.smv_lib.data.model.AdResponse
import com.dalravan.smv_lib.device.SmvDevice
import com.dalravan.smv_lib.UrlBuilder

/**
 * Implements ChannelView so the account presenter can report back; every Toast and login check
 * uses the activity's application context.
 */
class ChannelItemHandler(private val activity: MainActivity) : ChannelView {

    private val tag = ChannelItemHandler::class.java.simpleName

    /**
     * These fields are set only by load, so they stay null or zero until it runs.
     */
    private var response: SmvChannelTvResponse? = null
    private var position = 0
    private var presenter: SmvPresenter? = null

    override fun getContext() : Context = activity.applicationContext

    override fun context() = getContext()

    override fun showError(throwable: Throwable) =
        Toast.makeText(getContext(), throwable.message, Toast.LENGTH_LONG).show()

    /**
     * Wraps the no-connection text in a Throwable so it is shown through the same long Toast as
     * other errors.
     */
    override fun noConnection() = showError(Throwable(getContext().getString(R.string.no_connexion_message)))


    override fun openMyAccount() {
        // The stored session is cleared before the account screen opens, so the user starts over
        // without the old login.
        SmvDevice.clearSession(activity.applicationContext)
        activity.displayView(MENU_ITEM.MY_ACCOUNT)
    }

    override fun openSelectedElement() {
        // position is an index into the stored elements and must fall inside that list.
        val item = response?.data?.elements?.get(position)
        // This check comes before any type check, so every element of the radio root menu opens as
        // radio, whatever its type or lock.
        if(response?.data?.name.equals("menu-root-radio")) {
            if(SmvDevice.isLoggedIn(activity.applicationContext)) {
                activity.changeFragment(
                    ItemFragmentFactory.create(item), "radio", true)
            }
            else {
                activity.displayView(MENU_ITEM.MY_ACCOUNT)
            }
        }
        else if(item?.type?.equals("menu")!!) {
            activity.changeFragment(
                MenuFragments.createFragment(item?.menu?.key ?: throw NullPointerException()),
                "radio", true)
        }
        else if (item?.type.equals("vod")) {
            if (SmvDevice.isLoggedIn(activity.applicationContext)) {
                item?.vod?.id?.let {
                    // For example, a VOD id of 42 is passed to the builder as "42".
                    val url = UrlBuilder.buildIndexUrl("vod", it.toString())
                    val data = HashMap<String, Any>()
                    data[ConfigApp.VIDEO_URL] = url
                    data[ConfigApp.VIDEO_SKEY] = ""
                    // The playlist holds the URLs of every VOD element in the same response, not
                    // only the selected one.
                    data[ConfigApp.VIDEO_PLAYLIST] =
                        buildVodIds(
                            response?.data?.elements ?: throw NullPointerException()
                        )
                    presenter?.loadVideo(data)
                    SmvAnalytics.getInstance().logVod(it.toString(), item?.cell?.title)
                } ?: Toast.makeText(
                    activity.applicationContext,
                    activity.applicationContext.getString(R.string.empty_message),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                activity.displayView(MENU_ITEM.MY_ACCOUNT)
            }
        }
        else if(item?.type.equals("live")) {
            if(SmvDevice.isLoggedIn(activity.applicationContext)) {
                // A locked live channel leads to subscription; the "NINA TV" title gets its own
                // subscription screen.
                if (item?.cell?.lock == true) {
                    if (item.cell?.title.equals("NINA TV")) {
                        activity.displayView(MENU_ITEM.SUBSCRIPTION_NINA_TV)
                    } else {
                        activity.displayView(MENU_ITEM.SUBSCRIPTION)
                    }
                }
                else {
                    // Items without video are opened as radio
                    if(!(item?.live?.has_video ?: throw NullPointerException())) {
                        activity.changeFragment(ItemFragmentFactory.create(item),
                            "radio", true)
                    }
                    else {
                        activity.launchVideo(item?.live?.id.toString())
                    }
                }
            }
            else {
                activity.displayView(MENU_ITEM.MY_ACCOUNT)
            }
        }
        else if ((item?.type.equals("restricted")) || (item?.cell?.lock == true)) {
            if(SmvDevice.isLoggedIn(activity.applicationContext)) {
                activity.displayView(MENU_ITEM.SUBSCRIPTION)
            }
            else {
                activity.displayView(MENU_ITEM.MY_ACCOUNT)
            }
        }
    }

    fun load(response: SmvChannelTvResponse, position: Int,  activity: MainActivity,
             presenter: SmvPresenter) {
        // All three fields are stored before the account check starts, because its callbacks read
        // them.
        this.position = position
        this.response = response
        this.presenter = presenter
        // The account check answers through openSelectedElement or openMyAccount.
        val accountPresenter = SmvMyAccountPresenter(this)
        accountPresenter.checkAccount(SmvDevice.getMsisdn(activity.applicationContext))
    }

    // Builds the playlist URL of every VOD element
    private fun buildVodIds(list: List<ElementsItem?>) : List<String> {
        // One URL is added per element with a VOD id; other elements are skipped.
        val videoList = ArrayList<String>()
        for (element in list) {
            element?.vod?.id?.let {
                val url = UrlBuilder.buildIndexUrl("vod", it.toString())
                videoList.add(url)
            }
        }
        return videoList
    }

    /**
     * Takes its element from the ad response at position; menu elements open without any login
     * check.
     */
    fun handleAdSelection(response: AdResponse, position: Int, activity: MainActivity, presenter: SmvPresenter) {
        val item = response.data?.elements?.get(position)
        if(item?.type?.equals("menu")!!) {
            activity.changeFragment(
                MenuFragments.createFragment(item?.menu?.key ?: throw NullPointerException()),
                "radio", true)
        }
        else if(item?.type.equals("live")) {
            if(SmvDevice.isLoggedIn(activity.applicationContext)) {
                if (item?.cell?.lock == true) {
                    if (item.cell?.title.equals("NINA TV")) {
                        activity.displayView(MENU_ITEM.SUBSCRIPTION_NINA_TV)
                    } else {
                        activity.displayView(MENU_ITEM.SUBSCRIPTION)
                    }
                }
                else {
                    // An unlocked live element without video opens nothing here, unlike
                    // openSelectedElement, which opens it as radio.
                    if(item?.live?.hasVideo ?: throw NullPointerException()) {
                        activity.launchVideo(item?.live?.id.toString())
                    }
                }
            }
            else {
                activity.displayView(MENU_ITEM.MY_ACCOUNT)
            }
        }
        else if ((item?.type.equals("restricted")) || (item?.cell?.lock == true)) {
            if(SmvDevice.isLoggedIn(activity.applicationContext)) {
                activity.displayView(MENU_ITEM.SUBSCRIPTION)
            }
            else {
                activity.displayView(MENU_ITEM.MY_ACCOUNT)
            }
        }
    }
}
