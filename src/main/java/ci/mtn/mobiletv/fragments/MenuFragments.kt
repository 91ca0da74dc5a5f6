/*
 * Shows one content menu, named by its key, as a two-column grid. onViewCreated attaches the
 * section adapter, sets the title from ConfigApp.listContentKey and asks SmvPresenter for the
 * menu's content. The answer comes back through HomeView: showContent swaps in one
 * GridContentSection, and showError reveals the empty text. The same presenter is handed to the
 * grid section, and its requests are cancelled when the fragment pauses.
 */
package ci.mtn.mobiletv.fragments

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ci.mtn.mobiletv.MainActivity
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.models.SmvChannelTvResponse
import ci.mtn.mobiletv.presenters.SmvPresenter
import ci.mtn.mobiletv.utils.ConfigApp
import ci.mtn.mobiletv.views.GridContentSection
import ci.mtn.mobiletv.views.HomeView

/**
 * One menu's screen: its elements in a grid, taps routed by ChannelItemHandler.
 */
class MenuFragments : CommonFragment(), HomeView {

    /**
     * Assigned in onViewCreated and passed on to the grid section.
     */
    private lateinit var presenter: SmvPresenter

    companion object {
        private const val MENU_KEY = "menu_key"

        fun createFragment(menuKey: String): MenuFragments {
            val fragment = MenuFragments()
            fragment.arguments = Bundle().apply { putString(MENU_KEY, menuKey) }
            fragment.statKey = menuKey
            return fragment
        }
    }

    /**
     * Throws if the fragment was built without createFragment's argument.
     */
    private val menuKey: String get() = arguments!!.getString(MENU_KEY)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.adapter = sectionAdapter
        (activity as MainActivity).addTitleToolBarText(ConfigApp.listContentKey[menuKey]?.title ?: "")
        presenter = SmvPresenter(this)
        presenter.getMediaContent(menuKey, false)
    }

    override fun onPause() {
        super.onPause()
        // Drops pending requests once the screen leaves the foreground.
        presenter.cancelAllRequests()
    }

    override fun context(): Context = activity!!.applicationContext

    override fun showContent(response: SmvChannelTvResponse) {
        // Answers that arrive after the view is destroyed are dropped.
        if (view == null) return
        requireView().findViewById<TextView>(R.id.emptyText).visibility = View.GONE
        // The section under the same key is removed first, so a second answer replaces the grid
        // rather than adding another one.
        sectionAdapter.removeSection(menuKey)
        sectionAdapter.addSection(menuKey, GridContentSection(activity as MainActivity, response, presenter))
        sectionAdapter.notifyDataSetChanged()
    }

    override fun showError(throwable: Throwable) {
        if (view == null) return
        val emptyText = requireView().findViewById<TextView>(R.id.emptyText)
        emptyText.text = throwable.message
        // The empty text is reused as the error line and made visible again after a successful
        // load had hidden it.
        emptyText.visibility = View.VISIBLE
    }

    override fun noConnection() = showError(Throwable(getString(R.string.no_connexion_message)))

    override fun showVideoPlayer(videosInfos: HashMap<String, Any>) = launchVideoPlayer(videosInfos)

    override fun onBackPressed() {
        activity?.supportFragmentManager?.popBackStack()
    }
}
