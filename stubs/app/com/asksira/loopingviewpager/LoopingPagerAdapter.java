// Stand-in for the LoopingViewPager library (not served by a registry): only the members this app calls.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a list. When infinite with more than one item, page 0 is a copy of the last
 * item and page n + 1 a copy of the first, so LoopingViewPager can wrap around.
 */
public abstract class LoopingPagerAdapter<T> extends PagerAdapter {
    protected Context context;
    protected ArrayList<T> itemList;
    private final boolean isInfinite;

    public LoopingPagerAdapter(Context context, ArrayList<T> itemList, boolean isInfinite) {
        this.context = context;
        this.itemList = itemList != null ? itemList : new ArrayList<T>();
        this.isInfinite = isInfinite;
    }

    /** Creates the page view for the item at {@code listPosition} (an index into itemList). */
    protected abstract View inflateView(int viewType, int listPosition);

    /** Fills {@code convertView} with the item at {@code listPosition} (an index into itemList). */
    protected abstract void bindView(View convertView, int listPosition, int viewType);

    /** Whether the extra end pages are in use. */
    public boolean isLooping() {
        return isInfinite && itemList.size() > 1;
    }

    /** Number of real items. */
    public int getListCount() {
        return itemList.size();
    }

    /** Maps a pager position to the index in itemList it shows. */
    public int getListPosition(int pagerPosition) {
        if (!isLooping()) {
            return pagerPosition;
        }
        int n = itemList.size();
        if (pagerPosition == 0) {
            return n - 1;
        }
        if (pagerPosition == n + 1) {
            return 0;
        }
        return pagerPosition - 1;
    }

    @Override
    public int getCount() {
        return isLooping() ? itemList.size() + 2 : itemList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int listPosition = getListPosition(position);
        View view = inflateView(0, listPosition);
        bindView(view, listPosition, 0);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
