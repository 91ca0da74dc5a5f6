/*
 * Builds the drawer list as four sections of one sectioned adapter: a home header, the content
 * menus, an account header, and the account and information pages. Each section is handed the
 * hosting activity as MenuListener for reporting taps.
 */
package ci.mtn.mobiletv.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ci.mtn.mobiletv.views.MenuContentSection
import ci.mtn.mobiletv.views.MenuSeparatorSection
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

/**
 * The navigation drawer: ACCUEIL, the content menus, then the account and information pages. The
 * hosting activity is the MenuListener.
 */
class DrawerFragment : Fragment() {

    interface MenuListener {
        fun onMenuItemSelected(item: MENU_ITEM)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast throws ClassCastException if the host activity does not implement MenuListener.
        val listener = activity as MenuListener
        val assets = requireContext().assets
        val adapter = SectionedRecyclerViewAdapter()
        // The sections appear in the order they are added, each under its own name.
        adapter.addSection("home", MenuSeparatorSection(assets, MENU_ITEM.HOME.title, listener))
        adapter.addSection("menus", MenuContentSection(assets, arrayListOf(MENU_ITEM.TV, MENU_ITEM.RADIO,
            MENU_ITEM.YELLO_EVENT, MENU_ITEM.TELENOVELAS, MENU_ITEM.AFRICAN_SERIES, MENU_ITEM.INTERNATIONAL_SERIES,
            MENU_ITEM.LONG_METRAGE, MENU_ITEM.DOCUMENTARY, MENU_ITEM.JEUNESSE), listener))
        adapter.addSection("account", MenuSeparatorSection(assets, MENU_ITEM.MY_ACCOUNT.title, listener))
        adapter.addSection("pages", MenuContentSection(assets, arrayListOf(MENU_ITEM.MY_ACCOUNT, MENU_ITEM.SUBSCRIPTION,
            MENU_ITEM.EPG, MENU_ITEM.CONTACT, MENU_ITEM.FAQ, MENU_ITEM.INFOS), listener))
        // The list is built in code with no layout file; a LinearLayoutManager stacks the sections
        // vertically.
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        return list
    }
}
