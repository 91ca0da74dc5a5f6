// Stand-in for the LoopingViewPager library (not served by a registry): only the members this app calls.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that wraps around a looping LoopingPagerAdapter: once it settles on one of the extra
 * end pages it jumps, without animation, to the real page that copy stands for.
 */
public class LoopingViewPager extends ViewPager {

    /** Reports pages as indexes into the adapter's real item list. */
    public interface IndicatorPageChangeListener {
        void onIndicatorProgress(int selectingPosition, float progress);

        void onIndicatorPageChange(int newIndicatorPosition);
    }

    private IndicatorPageChangeListener indicatorListener;

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LoopingPagerAdapter<?> adapter = loopingAdapter();
                if (indicatorListener == null || adapter == null) {
                    return;
                }
                // The page coming into view from the right while offset > 0, else the page shown.
                int target = positionOffset > 0 ? position + 1 : position;
                indicatorListener.onIndicatorProgress(adapter.getListPosition(target), positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                LoopingPagerAdapter<?> adapter = loopingAdapter();
                if (indicatorListener != null && adapter != null) {
                    indicatorListener.onIndicatorPageChange(adapter.getListPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LoopingPagerAdapter<?> adapter = loopingAdapter();
                if (state != SCROLL_STATE_IDLE || adapter == null || !adapter.isLooping()) {
                    return;
                }
                int current = getCurrentItem();
                if (current == 0) {
                    setCurrentItem(adapter.getListCount(), false);
                } else if (current == adapter.getListCount() + 1) {
                    setCurrentItem(1, false);
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        LoopingPagerAdapter<?> looping = loopingAdapter();
        if (looping != null && looping.isLooping()) {
            setCurrentItem(1, false);
        }
    }

    /** Number of real items (dots to show); 0 without a LoopingPagerAdapter. */
    public int getIndicatorCount() {
        LoopingPagerAdapter<?> adapter = loopingAdapter();
        return adapter == null ? 0 : adapter.getListCount();
    }

    public void setIndicatorPageChangeListener(IndicatorPageChangeListener listener) {
        this.indicatorListener = listener;
    }

    private LoopingPagerAdapter<?> loopingAdapter() {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof LoopingPagerAdapter ? (LoopingPagerAdapter<?>) adapter : null;
    }
}
