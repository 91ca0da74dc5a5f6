package ci.mtn.mobiletv.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View

import ci.mtn.mobiletv.ExoPlayerActivtiy
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.services.AudioBackground
import ci.mtn.mobiletv.utils.AppConfig
import ci.mtn.mobiletv.utils.AppUtils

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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created only while null, so it stays bound to the view of the first fragment to reach
        // here; later fragments reuse it.
        if ( snackbar == null)
            snackbar = Snackbar.make(view, getString(R.string.no_internet_message) , Snackbar.LENGTH_INDEFINITE)
    }

    override fun onResume() {
        super.onResume()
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
        if (videoInfos.containsKey(AppConfig.instance.VIDEO_URL_KEY)) {
            val url = videoInfos.get(AppConfig.instance.VIDEO_URL_KEY)
            Log.d(TAG, "$url")
            val intent = Intent(activity, ExoPlayerActivtiy::class.java)
            // A non-String URL or skey, or a non-ArrayList playlist, throws ClassCastException; a
            // missing skey or playlist is passed as null.
            intent.data = Uri.parse(url as String?)
            intent.putExtra("skey",videoInfos.get(AppConfig.instance.VIDEO_SKEY_KEY) as String?)
            intent.putStringArrayListExtra(AppConfig.instance.VIDEO_PLAYLIST_KEY,videoInfos.get(AppConfig.instance.VIDEO_PLAYLIST_KEY) as ArrayList<String>?)
            startActivity(intent)
        }
    }
}
