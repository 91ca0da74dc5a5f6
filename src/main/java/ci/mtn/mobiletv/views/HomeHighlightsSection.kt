/*
 * Shows a carousel of highlight thumbnails from a channel response as a single row in a sectioned
 * RecyclerView. On bind, the section gives the row's LoopingViewPager a new adapter over the
 * response's elements, sizes the indicator from the pager and keeps its selection in step through
 * the pager's page-change callback. The row height is set from the screen width. Tapping a
 * thumbnail passes the response and the tapped index to ChannelItemHandler, along with the
 * activity and presenter.
 */
package ci.mtn.mobiletv.views

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableRow
import ci.mtn.mobiletv.MainActivity
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.models.ElementsItem
import ci.mtn.mobiletv.models.SmvChannelTvResponse
import ci.mtn.mobiletv.presenters.SmvPresenter
import com.asksira.loopingviewpager.LoopingPagerAdapter
import com.asksira.loopingviewpager.LoopingViewPager
import com.bumptech.glide.Glide
import com.rd.PageIndicatorView
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class HomeHighlightsSection(private val activity: MainActivity, private val response: SmvChannelTvResponse, private val presenter: SmvPresenter) :
    StatelessSection(R.layout.recycler_home_hightlight) {

    /**
     * There is always exactly one row, and that row holds the whole carousel, whatever the number
     * of elements.
     */
    override fun getContentItemsTotal() = 1

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder = HomeHighLightsViewHolder(view!!)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val viewHolder = holder as HomeHighLightsViewHolder
        // A new adapter is built on every bind, and the true argument turns on infinite looping.
        val adapter = HomeHighlightsAd(presenter, activity, response, true)
        viewHolder.viewPager.adapter = adapter
        // This runs after the adapter is attached, so the pager can report its page count to the
        // indicator.
        viewHolder.viewPagerIndicator.count = viewHolder.viewPager.indicatorCount
        viewHolder.viewPager.setIndicatorPageChangeListener(object : LoopingViewPager.IndicatorPageChangeListener {
            override fun onIndicatorProgress(selectingPosition: Int, progress: Float) {
                /* no-op */
            }

            override fun onIndicatorPageChange(newIndicatorPosition: Int) {
                viewHolder.viewPagerIndicator.selection = newIndicatorPosition
            }
        })

        val height = computeItemHeight(activity)

        // The row is full width and its height comes from the screen width, replacing whatever
        // layout params the row had before.
        val layoutParams = TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        viewHolder.itemView.layoutParams = layoutParams
    }

    private fun computeItemHeight(activity: Activity): Int {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The height is half the screen width. For example, 1080 px wide gives 1080 * 400 / 800 =
        // 540 px, in integer arithmetic.
        return displayMetrics.widthPixels * 400 / 800
    }



    class HomeHighLightsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val viewPager = itemView.findViewById<LoopingViewPager>(R.id.viewpager)
        val viewPagerIndicator = itemView.findViewById<PageIndicatorView>(R.id.pageIndicatorView)
    }

    class HomeHighlightsAd(val presenter: SmvPresenter, val activity: MainActivity, val response: SmvChannelTvResponse, isInfinite: Boolean
    ) : LoopingPagerAdapter<ElementsItem>(activity.applicationContext, ArrayList<ElementsItem>(response.data?.elements), isInfinite) {
        /**
         * The view is inflated with a null parent, so the layout's root layout params are not
         * applied.
         */
        override fun inflateView(viewType: Int, listPosition: Int): View =
            LayoutInflater.from(context).inflate(R.layout.recycler_home_hightlight_item, null)

        override fun bindView(convertView: View?, listPosition: Int, viewType: Int) {
            val image = convertView!!.findViewById<ImageView>(R.id.thumbnail)
            Glide.with(context).load(itemList[listPosition].cell?.thumbnail).into(image)
            image.setOnClickListener {
                // listPosition indexes the same response elements the adapter copied, so the
                // handler gets the tapped item's index.
                ChannelItemHandler(activity).load(response, listPosition, activity, presenter)
            }
        }
    }
}
