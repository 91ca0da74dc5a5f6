/*
 * Fills one section of a sectioned RecyclerView with grid cells built from the elements of an
 * SmvChannelTvResponse. Each cell shows a thumbnail loaded by Glide and a caption chosen from the
 * response type. Every bind sizes the thumbnail from the current display width. A click on a cell
 * passes the whole response, the cell's position, the activity and the presenter to
 * ChannelItemHandler.
 */
package ci.mtn.mobiletv.views

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView
import ci.mtn.mobiletv.MainActivity
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.models.SmvChannelTvResponse
import ci.mtn.mobiletv.presenters.SmvPresenter
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class GridContentSection(val activity: MainActivity, val response: SmvChannelTvResponse, val presenter: SmvPresenter) : StatelessSection(R.layout.recycler_grid_section_content) {
    private val TAG = GridContentSection::class.java.getSimpleName()

    override fun getContentItemsTotal(): Int {
        // Throws NullPointerException when data or elements is null, so the response must hold an
        // element list before this section is used.
        return response.data?.elements?.size!!
    }

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder {
        return GridContentViewHolder(view!!)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val gridContentViewHolder = holder as GridContentViewHolder
        val width = containerWidth(activity)
        // The height follows the width at a 1.78 ratio; a 1080 px wide display gives width 540 and
        // height 303.
        val layoutParams = TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerHeight(width))
        gridContentViewHolder.thumbnail.layoutParams = layoutParams
        // The first rows are loaded with a higher priority than the rest
        if (position < 4) {
            // Positions 0 to 3 are loaded at high priority and all later positions at low
            // priority.
            Glide.with(activity).load(response.data?.elements?.get(position)?.cell?.thumbnail).priority(Priority.HIGH).into(gridContentViewHolder.thumbnail)
        } else {
            Glide.with(activity).load(response.data?.elements?.get(position)?.cell?.thumbnail).priority(Priority.LOW).into(gridContentViewHolder.thumbnail)
        }

        // A null type makes equals return false, so it gets the white background.
        if (response.data?.type.equals("serie")) {
            gridContentViewHolder.thumbnail.setBackgroundColor(activity.resources.getColor(android.R.color.black))
        } else {
            gridContentViewHolder.thumbnail.setBackgroundColor(activity.resources.getColor(android.R.color.white))
        }

        if (response.data?.type.equals("menu")) {
            gridContentViewHolder.title.text = response.data?.elements?.get(position)?.cell?.title
        } else {
            // A non-null description takes precedence over the title for every type except "menu".
            if (response.data?.elements?.get(position)?.cell?.description != null) {
                gridContentViewHolder.title.text = response.data?.elements?.get(position)?.cell?.description
            } else {
                gridContentViewHolder.title.text = response.data?.elements?.get(position)?.cell?.title
            }
        }

        // The listener keeps the position this cell was bound with.
        gridContentViewHolder.itemView.setOnClickListener { v ->
            ChannelItemHandler(activity).load(response, position, activity, presenter)
        }
    }

    private fun containerHeight(width: Int): Int {
        return (width / 1.78).toInt()
    }

    private fun containerWidth(activity: Activity): Int {
        val displayMetrics = DisplayMetrics()
        val windowmanager: WindowManager = activity.windowManager
        windowmanager.defaultDisplay.getMetrics(displayMetrics)
        // Reads the display metrics again on each bind and keeps half the width in pixels,
        // truncated.
        return (displayMetrics.widthPixels * 0.50).toInt()
    }

    /**
     * Finds the thumbnail and title views once for each inflated cell so that rebinding reuses
     * them.
     */
    class GridContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail = itemView.findViewById<ImageView>(R.id.recycler_grid_item_imageview)
        val title = itemView.findViewById<TextView>(R.id.recycler_grid_item_title_textview)
    }
}
