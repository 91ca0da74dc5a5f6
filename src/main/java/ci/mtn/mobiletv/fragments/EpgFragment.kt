/*
 * Shows the programme guide as a plain list of text lines. onViewCreated sets the title and asks
 * SmvEpgPresenter for the guide. The presenter answers through EPGView: showEpg when there are
 * programmes, showError or noConnection otherwise. The list's empty view doubles as the status
 * line in every case.
 */
package ci.mtn.mobiletv.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import ci.mtn.mobiletv.MainActivity
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.models.SmvEpgNinaResponse
import ci.mtn.mobiletv.presenters.SmvEpgPresenter
import ci.mtn.mobiletv.views.EPGView

/**
 * The programme guide: one line per programme, or the error or empty message.
 */
class EpgFragment : CommonFragment(), EPGView {

    init {
        statKey = "epg"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_epg, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // While the adapter has no lines, the empty text shows in place of the list, so an error
        // written into it becomes visible.
        view.findViewById<ListView>(R.id.epgList).emptyView = view.findViewById(R.id.emptyText)
        (activity as MainActivity).addTitleToolBarText(MENU_ITEM.EPG.title)
        SmvEpgPresenter(this).getEpg()
    }

    override fun showEpg(epgs: List<SmvEpgNinaResponse>) {
        // A programme starting at 20:00, ending at 21:00 and titled News gives "20:00 - 21:00
        // News"; a missing field prints as null.
        val lines = epgs.map { "${it.start} - ${it.end}  ${it.title}" }
        // Resets the empty text so an earlier error does not stay when the guide comes back empty.
        view?.findViewById<TextView>(R.id.emptyText)?.setText(R.string.empty_message)
        view?.findViewById<ListView>(R.id.epgList)?.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, lines)
    }

    override fun showError(throwable: Throwable) {
        view?.findViewById<TextView>(R.id.emptyText)?.text = throwable.message
    }

    override fun noConnection() = showError(Throwable(getString(R.string.no_connexion_message)))

    /**
     * The !! throws if this is called after the fragment has been detached.
     */
    override fun context(): Context = activity!!.applicationContext

    override fun onBackPressed() {
        activity?.supportFragmentManager?.popBackStack()
    }
}
