/*
 * Builds the drawer menu as one section of a sectioned RecyclerView, with one row per MENU_ITEM in
 * contentMenu. Each row shows the item's title, and a tap reports that item to the
 * DrawerFragment.MenuListener. The row count and every binding read contentMenu directly, so
 * changes to that list need an adapter notification.
 */
package ci.mtn.mobiletv.views

import android.content.res.AssetManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.fragments.DrawerFragment
import ci.mtn.mobiletv.fragments.MENU_ITEM
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class MenuContentSection(
    private val assets: AssetManager,
    val contentMenu: ArrayList<MENU_ITEM>,
    val drawerListener: DrawerFragment.MenuListener
) : StatelessSection(R.layout.menu_content_section) {
    override fun getContentItemsTotal(): Int = contentMenu.size

    private val TAG = MenuContentSection::class.java.simpleName

    override fun onBindItemViewHolder(
        holder: RecyclerView.ViewHolder?,
        position: Int
    ) {

        val menuHolder = holder as MenuHolder

        val ssb = SpannableStringBuilder(contentMenu[position].title)

        menuHolder.title.text = ssb
        // The click reads contentMenu[position] when the tap happens, using the position captured
        // at bind time.
        menuHolder.itemView.setOnClickListener {drawerListener.onMenuItemSelected(contentMenu[position])  }
    }

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder {
        return MenuHolder(view!!)
    }

    class MenuHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.menuTitle)
    }
}
