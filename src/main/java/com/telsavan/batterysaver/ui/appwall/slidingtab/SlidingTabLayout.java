/*
 * Builds one tab view per adapter page when setViewPager is called. Call setCustomTabView and
 * setDistributeEvenly before that call, because populateTabStrip reads them only at that moment.
 * The page listener added to the pager feeds each scroll position and offset into the inner strip,
 * which stores them and redraws the indicator, and it scrolls this view to follow. The same
 * listener moves the selected state to the newly chosen tab. The colorizer can change at any time,
 * since setting it forces a redraw.
 */
package com.telsavan.batterysaver.ui.appwall.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per ViewPager page titled by the adapter's page titles, with an indicator
 * under the current tab that follows the pager's scrolling. A tab click selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Returns the indicator colour for a page position. Without a colorizer,
     * DEFAULT_INDICATOR_COLOR is used.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TAB_PADDING_DP = 16;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Left at 0, each tab is a plain padded TextView built in code.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    /**
     * Read only while tabs are built, so a change takes effect on the next setViewPager.
     */
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the full width when the tabs are narrower, which
        // lets the even-distribution weights share the space.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        // The strip is the only child a HorizontalScrollView may hold. The tabs live inside it.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Tabs are inflated from layoutResId and titled through its TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        this.tabViewLayoutId = layoutResId;
        this.tabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        // Tabs from a pager set earlier are removed before the new ones are built.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new InternalPageChangeListener());
        populateTabStrip();
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // One tab per page. An empty adapter leaves the strip empty, and onDraw then draws
        // nothing.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitle;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // The custom layout must contain a TextView with textViewId, because its title is
                // set on the next line.
                tabTitle = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                tabTitle = new TextView(getContext());
                tabTitle.setGravity(Gravity.CENTER);
                int padding = dp(TAB_PADDING_DP);
                tabTitle.setPadding(padding, padding, padding, padding);
                tabView = tabTitle;
            }
            tabTitle.setText(adapter.getPageTitle(i));
            // A final copy of i for the click listener, so each tab selects its own page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // The initial selected state. After this, onPageSelected keeps it in step.
            tabView.setSelected(i == viewPager.getCurrentItem());
            // Width 0 with weight 1 splits the strip width equally among the tabs. Otherwise each
            // tab is as wide as its content.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabStrip.addView(tabView, lp);
        }
    }

    private int dp(int value) {
        // For example, 3 dp at density 2.0 gives 6 px. The cast truncates any fraction.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTab = tabStrip.getChildAt(position);
            if (selectedTab != null) {
                // Scrolls so the point positionOffset of the way across the current tab sits at
                // the left edge. For example, a tab at left 200 with width 100 at offset 0.5 gives
                // scrollTo(250).
                scrollTo(selectedTab.getLeft() + (int) (positionOffset * selectedTab.getWidth()), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Exactly one tab ends up selected, which state-based drawables and text colours
                // in the tab layout can react to.
                tabStrip.getChildAt(i).setSelected(i == position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private TabColorizer tabColorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout is a ViewGroup, which skips onDraw by default, so without this call
            // the indicator would never be drawn.
            setWillNotDraw(false);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            // position is the left one of the two pages visible during a scroll, and
            // positionOffset runs from 0 to 1 towards the next page.
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View selectedTab = getChildAt(selectedPosition);
            // There is no tab at this position yet, for example before setViewPager has built the
            // tabs.
            if (selectedTab == null) {
                return;
            }
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            // Slides the indicator towards the next tab as the pager scrolls.
            View nextTab = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && nextTab != null) {
                // Linear blend of the two tabs' edges. For example, left 0, next left 100 and
                // offset 0.25 give 25.
                left = (int) (selectionOffset * nextTab.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTab.getRight() + (1f - selectionOffset) * right);
            }
            // The colour follows selectedPosition, so it changes only once the scroll passes to
            // the next page.
            indicatorPaint.setColor(tabColorizer != null
                    ? tabColorizer.getIndicatorColor(selectedPosition) : DEFAULT_INDICATOR_COLOR);
            // A bar 3 dp high along the bottom of the strip.
            canvas.drawRect(left, getHeight() - dp(INDICATOR_HEIGHT_DP), right, getHeight(), indicatorPaint);
        }
    }
}
