package com.telsavan.batterysaver.ui.view.pagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telsavan.batterysaver.R;

/**
 * A row of one icon per page, taken from the pager's IconPagerAdapter. The icon of the current
 * page is selected. It listens to the pager itself and passes every page event on to the
 * listener set with setOnPageChangeListener.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedIndex;

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mSelectedIndex = item;
        mViewPager.setCurrentItem(item);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
        int count = adapter.getCount();
        int padding = getResources().getDimensionPixelSize(R.dimen.page_indicator_icon_padding);
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(adapter.getIconResId(i));
            view.setPadding(padding, 0, padding, 0);
            addView(view);
        }
        if (mSelectedIndex >= count) {
            mSelectedIndex = count - 1;
        }
        setCurrentItem(mSelectedIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
