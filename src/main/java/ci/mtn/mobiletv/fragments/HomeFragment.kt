/*
 * Builds a home screen as a vertical list of sections filled by a presenter. Once the view exists,
 * the fragment sets up pull-to-refresh and the shared section adapter, then asks the presenter for
 * the ad root and for each content category. Pulling down sends the same requests again with
 * forceRefresh true. Each reply goes to showContent, which keeps the ad highlights on top and
 * places each category grid by its rank in orderSection. Errors show the empty text only while
 * nothing has been shown yet, and onPause cancels pending requests.
 */
package ci.mtn.mobiletv.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ci.mtn.mobiletv.MainActivity
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.models.SmvChannelTvResponse
import ci.mtn.mobiletv.presenters.SmvPresenter
import ci.mtn.mobiletv.utils.ConfigApp
import ci.mtn.mobiletv.views.ChannelItemHandler
import ci.mtn.mobiletv.views.HomeHighlightsSection
import ci.mtn.mobiletv.views.GridContentSection
import ci.mtn.mobiletv.views.HomeView
import com.dalravan.smv_lib.ads.SmvAdsView
import com.dalravan.smv_lib.ads.AdClickListener
import com.dalravan.smv_lib.data.model.AdResponse
import io.github.luizgrp.sectionedrecyclerviewadapter.Section

class HomeFragment : CommonFragment(), SwipeRefreshLayout.OnRefreshListener, HomeView, AdClickListener {

    private lateinit var presenter: SmvPresenter

    private val TAG: String = HomeFragment::class.java.simpleName

    /**
     * Rank table: a category's index here sets its position among the grid sections, and it is
     * matched against the last dash-separated part of a response name.
     */
    private var orderSection = ArrayList<String>()

    /**
     * Keyed by rank in orderSection, holding the latest grid for each category so that all of them
     * can be re-added whenever any one arrives.
     */
    private val sectionsByRank = hashMapOf<Int, GridContentSection>()

    companion object {
        fun newInstance(): HomeFragment {
            val fragment =
                HomeFragment()

            fragment.statKey = "home"
            return fragment
        }
    }

    /**
     * Hands a tapped ad to ChannelItemHandler with the presenter; ads is asserted non-null, so a
     * null ad throws.
     */
    override fun onAdClick(ads: AdResponse?, position:Int) {
        ChannelItemHandler(
            activity as MainActivity).handleAdSelection(
            ads!!,
            position,
            activity as MainActivity,
            presenter
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)

    }

    /**
     * Replies come back asynchronously through showContent or showError, in no fixed order, and
     * forceRefresh is passed unchanged to every request.
     */
    private fun fetchData(forceRefresh:Boolean) {

        orderSection.add("radio")
        orderSection.add("tv")
        orderSection.add("events")
        orderSection.add("telenovelas")
        orderSection.add("africaine")
        orderSection.add("internationale")
        orderSection.add("metrage")
        orderSection.add("documentaire")
        orderSection.add("jeunesse")


        // A fresh presenter bound to this view; onPause calls cancelAllRequests on it, which works
        // because fetchData already ran from onViewCreated.
        this.presenter = SmvPresenter(this)

        presenter.getMediaContent(ConfigApp.CONTENT_KEY_ADS_ROOT, forceRefresh)
        presenter.getMediaContent(ConfigApp.CONTENT_KEY_TV, forceRefresh)
        presenter.getMediaContent(ConfigApp.CONTENT_KEY_RADIO, forceRefresh)
        presenter.getMediaContent(ConfigApp.CONTENT_KEY_YELLO_EVENT, forceRefresh)
        presenter.getMediaContent(ConfigApp.CONTENT_KEY_JEUNESSE, forceRefresh)
        presenter.getMediaContent(ConfigApp.CONTENT_KEY_AFRICAN_SERIES, forceRefresh)
        presenter.getMediaContent(ConfigApp.CONTENT_KEY_TELENOVELAS, forceRefresh)
        presenter.getMediaContent(ConfigApp.CONTENT_KEY_INTERNATIONAL_SERIES, forceRefresh)
        presenter.getMediaContent(ConfigApp.CONTENT_KEY_DOCUMENTARY, forceRefresh)
        presenter.getMediaContent(ConfigApp.CONTENT_KEY_LONG_METRAGE, forceRefresh)
    }

    override fun noConnection() {

    }

    override fun onBackPressed() {
        activity?.finish()
    }

    /**
     * The list and its adapter are set before fetchData so that replies have somewhere to land;
     * after that the partner ads strip is loaded and its clicks are routed to onAdClick.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity?.applicationContext, RecyclerView.VERTICAL, false)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(
            this
        )
        this.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = sectionAdapter

        (activity as MainActivity).addTitleToolBarText("")

        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        Log.d(TAG, "Width -> "+displayMetrics.widthPixels.toString())

        fetchData(false)

        requireView().findViewById<SmvAdsView>(R.id.smvAdsView).loadAds(
            "https://api.example/api/v2/client/YOUR_CLIENT_ID/menu/ads-partner"
        )
        requireView().findViewById<SmvAdsView>(R.id.smvAdsView).setSmvAdsViewListener(this)

    }

    override fun onPause() {
        super.onPause()

        presenter.cancelAllRequests()

    }

    /**
     * Set by the first displayed reply and never cleared, so later errors leave the list visible.
     */
    private var isContentShowing: Boolean = false

    /**
     * Returns the host activity's application context and throws if the fragment is detached.
     */
    override fun context(): Context {

        return activity!!.applicationContext
    }

    override fun showContent(response:SmvChannelTvResponse) {
        // Replies may arrive after the view is gone, and this check skips them then.
        if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(
                    false
                )
            }

            isContentShowing = true

            if (requireView().findViewById<TextView>(R.id.emptyText) != null) {
                requireView().findViewById<TextView>(R.id.emptyText).setVisibility(View.GONE)
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setVisibility(View.VISIBLE)
            }

            Log.d(TAG, "Section showContent => "+response.data?.name)
            // A name containing "ads-root" takes this branch; a null name makes the assertion
            // throw.
            if (response.data?.name?.contains("ads-root")!!) {
                // Removing any old ads entry before the snapshot keeps putAll from bringing back a
                // second copy.
                sectionAdapter.removeSection("ads")
                // Re-add the other sections after the ads one so that it stays on top
                var backup_sections: LinkedHashMap<String, Section> =
                    sectionAdapter.sectionsMap.clone() as LinkedHashMap<String, Section>
                sectionAdapter.sectionsMap.clear()

                sectionAdapter.addSection("ads", HomeHighlightsSection((activity as MainActivity?)!!, response, presenter))

                // putAll keeps the snapshot's order, so the other sections follow ads as before.
                sectionAdapter.sectionsMap.putAll(backup_sections)
                sectionAdapter.notifyDataSetChanged()

            }
            else {
                // Example: a name ending in "-tv" splits to "tv", and indexOf gives 1, so that
                // grid is stored under rank 1, just after radio at 0.
                val sectionName = response.data?.name?.split("-")?.last()
                sectionName?.also {

                    sectionsByRank[orderSection.indexOf(sectionName)] = GridContentSection((activity as MainActivity?)!!, response, presenter)
                    // Loops over a copy of the map. Each remove and add pair moves that category
                    // to the end of the adapter's sections, so afterwards the grids follow the
                    // map's iteration order below ads.
                    for (entry in sectionsByRank.toMap()) {
                        Log.d(TAG, "Key -> "+entry.key)
                        Log.d(TAG, "SectionName -> "+orderSection[entry.key])
                        sectionAdapter.removeSection(orderSection[entry.key])
                        sectionAdapter.addSection(
                            orderSection[entry.key],
                            entry.value
                        )
                        sectionAdapter.notifyDataSetChanged()

                    }

                }

            }

        }
    }

    /**
     * Stops the refresh spinner, and swaps to the empty text only when no reply has been shown
     * yet.
     */
    override fun showError(throwable: Throwable) {
        if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(
                    false
                )
            }
            if (!isContentShowing) {
                requireView().findViewById<TextView>(R.id.emptyText).setVisibility(View.VISIBLE)
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setVisibility(View.GONE)
            }
        }
    }

    /**
     * Pull-to-refresh sends the same requests as the first load, but with forceRefresh true.
     */
    override fun onRefresh() {
        Log.d(TAG, "onRefresh")
        fetchData(true)
    }

    override fun showVideoPlayer(videosInfos: HashMap<String, Any>) {
        launchVideoPlayer(videosInfos)
    }

}
