/*
 * Hosts the app's screens in one container beside a navigation drawer. onCreate first sends the
 * user to the onboarding activity when needed. Otherwise it builds the drawer, starts SmvLib and
 * shows the home screen once SmvLib reports ready or failed. Drawer taps arrive through
 * onMenuItemSelected and go to displayView, which picks a fragment or a portal page; every swap of
 * the main container goes through changeFragment. Intents carrying a message or a radio flag are
 * handled both at creation and when delivered again.
 */
package ci.mtn.mobiletv

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.Toast
import ci.mtn.mobiletv.fragments.DrawerFragment
import ci.mtn.mobiletv.fragments.EpgFragment
import ci.mtn.mobiletv.fragments.HomeFragment
import ci.mtn.mobiletv.fragments.MENU_ITEM
import ci.mtn.mobiletv.fragments.MenuFragments
import ci.mtn.mobiletv.fragments.MyAccountFragment
import ci.mtn.mobiletv.fragments.PortalFragment
import ci.mtn.mobiletv.fragments.RadioFragment
import ci.mtn.mobiletv.services.AudioBackground
import ci.mtn.mobiletv.utils.AppUtils
import ci.mtn.mobiletv.utils.ConfigApp
import com.android.volley.toolbox.Volley
import com.dalravan.smv_lib.SmvLib
import com.dalravan.smv_lib.SmvListener
import com.dalravan.smv_lib.UrlBuilder
import com.dalravan.smv_lib.device.ConfigKey
import java.net.URI

/**
 * The app's start: the onboarding until the intro is seen for this version, then SmvLib, the
 * drawer and the home screen.
 */
class MainActivity : AppCompatActivity(), DrawerFragment.MenuListener {

    companion object {
        /**
         * Kept in the companion so it outlives a single activity instance; reading it before
         * onCreate has assigned it throws UninitializedPropertyAccessException.
         */
        lateinit var smvLib: SmvLib
        /**
         * Static, so the lifecycle callbacks are registered once per process and not again each
         * time the activity is recreated.
         */
        private var activityTracker: SmvLib.ActivityTracker? = null
    }

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var drawerToggle: ActionBarDrawerToggle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The onboarding shows while the intro has not been launched or the version is new. finish
        // drops this activity so back does not return to it, and the early return leaves the
        // drawer fields unset.
        if (!AppUtils.isIntroductionIsLaunch(this) || AppUtils.isNewVersion(this)) {
            startActivity(Intent(this, GradientBackgroundExampleActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        drawerLayout = findViewById(R.id.drawerLayout)
        // The app name serves as both the open and the close description for accessibility.
        drawerToggle = ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name)
        drawerLayout.addDrawerListener(drawerToggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Brings the indicator in line with the drawer's current open or closed state.
        drawerToggle.syncState()

        if (activityTracker == null) {
            activityTracker = SmvLib.ActivityTracker()
            application.registerActivityLifecycleCallbacks(activityTracker)
        }
        val config = hashMapOf<ConfigKey, Any?>(
            ConfigKey.SMV_AnalyticsID to "UA-00000000-1",
            ConfigKey.SMV_AppName to getString(R.string.app_name),
            ConfigKey.SMV_AppKey to "YOUR_APP_KEY",
            ConfigKey.SMV_OauthClientKey to "YOUR_OAUTH_CLIENT_KEY",
            ConfigKey.SMV_OauthClientPwd to "YOUR_OAUTH_CLIENT_PWD",
            ConfigKey.SMV_BaseUrlProxy to null,
            ConfigKey.SMV_Salt to "YOUR_SALT",
            ConfigKey.SMV_Analytics_Google to true,
            ConfigKey.SMV_Analytics_Piwik to false)
        // After a recreation the fragment manager restores the drawer fragment itself; adding it
        // again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.drawerContainer, DrawerFragment()).commit()
        }
        // Reuses the library's request queue when one already exists, so repeated onCreate calls
        // do not each build a new Volley queue.
        smvLib = SmvLib.initialize(applicationContext, SmvLib.requestQueue ?: Volley.newRequestQueue(applicationContext),
            getSharedPreferences("mSharedPreference", MODE_PRIVATE), config,
            object : SmvListener {
                // Once ready, the token is checked; home shows on both outcomes, so a failed token
                // check still lets the app open.
                override fun onReady(smvLib: SmvLib) = smvLib.ensureValidToken(object : SmvListener.Callback {
                    override fun onSuccess() = showHome()

                    override fun onError() = showHome()
                })

                // An initialisation failure is shown as a long toast, and home opens anyway.
                override fun onError(error: Error) {
                    Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                    showHome()
                }
            })
        // Handles the extras of the launching intent; later intents come through onNewIntent.
        handleExtras(intent)
    }

    /**
     * The home screen's calls need SmvLib's token: it shows once SmvLib is ready with a valid token
     * (or has failed), unless a screen is already there.
     */
    private fun showHome() {
        // Skips when a screen already fills the container, so a later callback or a restored
        // screen is not replaced by home.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            displayView(MENU_ITEM.HOME)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleExtras(intent)
    }

    /**
     * A push notification's message is shown; the radio notification brings back its station.
     */
    private fun handleExtras(intent: Intent) {
        // A message extra opens a dialog titled with the app name, which its OK button only
        // dismisses.
        intent.getStringExtra("message")?.let {
            AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(it).setPositiveButton("OK", null).show()
        }
        // Reopens the station AudioBackground currently holds, on the back stack so back returns
        // to the screen before it.
        if (intent.getBooleanExtra("showAudioFrag", false)) {
            changeFragment(RadioFragment.newInstance(AudioBackground.getRadioId(), AudioBackground.getRadioName(),
                AudioBackground.getRadioUrl()), "radio", true)
        }
    }

    /**
     * The toggle consumes the home button tap to open or close the drawer; other items fall
     * through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)

    override fun onMenuItemSelected(item: MENU_ITEM) = displayView(item)

    fun displayView(item: MENU_ITEM) {
        // The drawer closes before every switch so the new screen is visible.
        drawerLayout.closeDrawer(GravityCompat.START)
        when (item) {
            MENU_ITEM.HOME -> {
                // Home is the root: the whole back stack is cleared and home is added without an
                // entry, so back from home leaves the activity.
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                changeFragment(HomeFragment.newInstance(), "home", false)
            }
            MENU_ITEM.MY_ACCOUNT -> changeFragment(MyAccountFragment.newInstance(), "my-account", true)
            MENU_ITEM.SUBSCRIPTION -> openPortal(AppUtils.urlSubscription(), item, "subscription")
            MENU_ITEM.SUBSCRIPTION_NINA_TV -> openPortal(AppUtils.urlSubscriptionForNinaTV(), item, "subscription-ninatv")
            MENU_ITEM.EPG -> changeFragment(EpgFragment(), "epg", true)
            MENU_ITEM.CONTACT -> openPortal(AppUtils.urlContact(this), item, "contact")
            MENU_ITEM.FAQ -> openPortal(AppUtils.urlFAQ(this), item, "faq")
            MENU_ITEM.INFOS -> openPortal(AppUtils.urlInfos(this), item, "infos")
            else -> ConfigApp.listContentKey.entries.first { it.value == item }.let {
                changeFragment(MenuFragments.createFragment(it.key), it.key, true)
            }
        }
    }

    /**
     * Portal pages given as a relative address are taken from the folder of the FAQ page.
     */
    private fun openPortal(page: String, item: MENU_ITEM, statKey: String) {
        // URI.resolve leaves an absolute page as it is and resolves a relative one against the FAQ
        // address. For example, a FAQ at …/portal/faq.html and a page of contact.html give
        // …/portal/contact.html.
        val url = URI(AppUtils.urlFAQ(this)).resolve(page).toString()
        changeFragment(PortalFragment.newInstance(url, item.title, statKey), statKey, true)
    }

    /**
     * The tag also names the back-stack entry, so each screen can be found by the same string.
     */
    fun changeFragment(fragment: Fragment, tag: String, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment, tag)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }

    fun launchVideo(liveId: String) {
        val intent = Intent(this, VideoPlayerActivity::class.java)
        // The player receives the live stream address built for the id and the isLive flag.
        intent.data = Uri.parse(UrlBuilder.buildLiveUrl(liveId))
        intent.putExtra("isLive", true)
        startActivity(intent)
    }

    fun addTitleToolBarText(text: String) {
        supportActionBar?.title = text
    }

    override fun onBackPressed() {
        // An open drawer takes the back press first; otherwise the back stack or the activity
        // handles it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }
}
