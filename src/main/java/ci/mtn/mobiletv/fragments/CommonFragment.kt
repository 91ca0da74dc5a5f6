package ci.mtn.mobiletv.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.util.Log
import android.view.View

import ci.mtn.mobiletv.VideoPlayerActivity
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.services.AudioBackground
import ci.mtn.mobiletv.utils.ConfigApp
import ci.mtn.mobiletv.utils.AppUtils

import com.dalravan.smv_lib.analytics.SmvAnalytics
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

abstract class CommonFragment : Fragment() {
    private val TAG = CommonFragment::class.java.simpleName
    open var sectionAdapter = SectionedRecyclerViewAdapter()
    var statKey: String = ""

    companion object {
        // Shared by all fragments so the "no internet" message is created only once
        var snackbar: Snackbar? = null
    }

    abstract fun onBackPressed()

    // The fragment's view, once created (support Fragment 28 has no requireView).
    fun requireView(): View = view!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created while null or off screen, so it is bound to this fragment's window; later
        // fragments reuse it while it shows there.
        if ( snackbar == null || !ViewCompat.isAttachedToWindow(snackbar!!.view))
            snackbar = Snackbar.make(view, getString(R.string.no_internet_message) , Snackbar.LENGTH_INDEFINITE)
    }

    override fun onResume() {
        super.onResume()
        SmvAnalytics.getInstance().logScreenName(statKey)
        // onViewCreated runs before onResume, so snackbar is set by now; the fragment must also be
        // attached to an activity.
        if ( AppUtils.isOnline(activity!!)  ) {
            if (snackbar!!.isShown) snackbar!!.dismiss()
        } else
            snackbar!!.show()
    }


    fun launchVideoPlayer(videoInfos: HashMap<String, Any>){
        // Stop background audio before starting the video player
        if (AudioBackground.isPlaying()) {
            val stopIntent = Intent(activity?.applicationContext,AudioBackground::class.java)
            stopIntent.action = "com.dalravan.action.STOP"
            activity?.startService(stopIntent)
        }
        // Without a URL entry nothing is launched, though background audio has already been
        // stopped.
        if (videoInfos.containsKey(ConfigApp.VIDEO_URL)) {
            val url = videoInfos.get(ConfigApp.VIDEO_URL)
            Log.d(TAG, "$url")
            val intent = Intent(activity, VideoPlayerActivity::class.java)
            // A non-String URL or skey, or a non-ArrayList playlist, throws ClassCastException; a
            // missing skey or playlist is passed as null.
            intent.data = Uri.parse(url as String?)
            intent.putExtra("skey",videoInfos.get(ConfigApp.VIDEO_SKEY) as String?)
            intent.putStringArrayListExtra(ConfigApp.VIDEO_PLAYLIST,videoInfos.get(ConfigApp.VIDEO_PLAYLIST) as ArrayList<String>?)
            startActivity(intent)
        }
    }
}
