/*
 * Builds radio screens and drives playback. The factory turns a menu element into a RadioFragment
 * whose arguments hold the live id, the name and the stream address. The fragment sends those same
 * arguments to the AudioBackground service with a PLAY or STOP action. While started, it listens
 * on the default EventBus for status strings and writes them under the station name.
 */
package ci.mtn.mobiletv.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import ci.mtn.mobiletv.MainActivity
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.models.ElementsItem
import ci.mtn.mobiletv.services.AudioBackground
import com.dalravan.smv_lib.UrlBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Makes the radio screen of a station.
 */
object ItemFragmentFactory {
    /**
     * A missing element or live id becomes the text "null" through toString, both as the id and
     * inside the stream address; a missing title becomes an empty name.
     */
    fun create(item: ElementsItem?): RadioFragment =
        RadioFragment.newInstance(item?.live?.id.toString(), item?.cell?.title ?: "",
            UrlBuilder.buildLiveUrl(item?.live?.id.toString()))
}

/**
 * One station: PLAY and STOP drive AudioBackground, whose EventBus news ("loading", "live",
 * "stop") shows as the status.
 */
class RadioFragment : CommonFragment() {

    companion object {
        fun newInstance(id: String, name: String, url: String): RadioFragment {
            val fragment = RadioFragment()
            fragment.arguments = Bundle().apply {
                putString("idRadio", id)
                putString("nameRadio", name)
                putString("urlRadio", url)
            }
            fragment.statKey = "radio"
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_radio, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments!!
        view.findViewById<TextView>(R.id.radioName).text = args.getString("nameRadio")
        // This is the initial status before any event arrives. It reads live only if the service
        // is playing this very station, compared by id; if another station is playing, it shows
        // stop.
        val playing = AudioBackground.isPlaying() && AudioBackground.getRadioId() == args.getString("idRadio")
        view.findViewById<TextView>(R.id.radioStatus).text = if (playing) "live" else "stop"
        view.findViewById<Button>(R.id.playBtn).setOnClickListener { sendToPlayer("com.dalravan.action.PLAY") }
        view.findViewById<Button>(R.id.stopBtn).setOnClickListener { sendToPlayer("com.dalravan.action.STOP") }
        (activity as MainActivity).addTitleToolBarText(MENU_ITEM.RADIO.title)
    }

    private fun sendToPlayer(action: String) {
        val intent = Intent(activity, AudioBackground::class.java)
        intent.action = action
        // The service receives idRadio, nameRadio and urlRadio as extras along with the action.
        intent.putExtras(arguments!!)
        activity!!.startService(intent)
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so status events posted while the screen is
        // stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Any String posted to the default EventBus lands here on the main thread; view is null once
     * the view has been destroyed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayerStatus(status: String) {
        view?.findViewById<TextView>(R.id.radioStatus)?.text = status
    }

    override fun onBackPressed() {
        activity?.supportFragmentManager?.popBackStack()
    }
}
