/*
 * Renders a one-row section heading in a sectioned RecyclerView menu. The section reports a single
 * item, wraps the inflated view in a holder, and on bind sets the title with an asset typeface on
 * its first character. A title containing "ACCUEIL" hides the separator and makes a click send
 * MENU_ITEM.HOME to the drawer listener.
 */
package ci.mtn.mobiletv.views

import android.content.res.AssetManager
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.TextView
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.fragments.DrawerFragment
import ci.mtn.mobiletv.fragments.MENU_ITEM
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class MenuSeparatorSection(val assets: AssetManager, val title: String, val drawerListener: DrawerFragment.MenuListener) :
    StatelessSection(R.layout.menu_separator_section) {

    /**
     * One row per section, so binding always receives position 0.
     */
    override fun getContentItemsTotal() = 1

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder = MenuSeparatorHolder(view!!, assets)


    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val itemHolder = holder as MenuSeparatorHolder
        val face = Typeface.createFromAsset(assets, "dalravan.ttf")
        val sbuilder = SpannableStringBuilder(title)
        val span = CustomTypefaceSpan(face)
        // The span covers only index 0 to 1, so title must be non-empty.
        sbuilder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        if (title.contains("ACCUEIL")) {
            // INVISIBLE keeps the separator's space in the layout, unlike GONE.
            holder.itemView.findViewById<View>(R.id.separator).visibility = View.INVISIBLE

        }
        holder.itemView.findViewById<TextView>(R.id.menu_section_title).text = sbuilder

        holder.itemView.setOnClickListener {
            if (title.contains("ACCUEIL")) {
                drawerListener.onMenuItemSelected(MENU_ITEM.HOME)
            }
        }


    }

    class MenuSeparatorHolder(itemView: View, val assets: AssetManager) : RecyclerView.ViewHolder(itemView) {


        var titleSection = itemView.findViewById<TextView>(R.id.menu_section_title)
        var separatorSection = itemView.findViewById<View>(R.id.separator)


    }
}
