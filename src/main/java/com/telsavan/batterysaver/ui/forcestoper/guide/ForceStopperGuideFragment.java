/*
 * Shows a five-page swipe guide for the force stopper in a ViewPager, with previous and next
 * arrows, an icon page indicator and an activate button. The fragment hears page changes through
 * the indicator and toggles the arrows, hiding previous on the first page and next on the last.
 * The activate button opens the pro promotion screen when App reports a non-pro version, and the
 * force-stopper screen otherwise. Either route needs the host activity to be a
 * BatteryMainActivity.
 */
package com.telsavan.batterysaver.ui.forcestoper.guide;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.BatteryMainActivity;
import com.telsavan.batterysaver.ui.view.pagerindicator.IconPageIndicator;
import com.telsavan.batterysaver.ui.view.pagerindicator.IconPagerAdapter;
import com.telsavan.batterysaver.utils.UIUtils;

public class ForceStopperGuideFragment extends Fragment
        implements ViewPager.OnPageChangeListener {

    public static final int PAGES_COUNT = 5;

    private ViewPager viewPager;
    private ImageView prevBtn;
    private ImageView nextBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_force_stopper_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = (ViewPager) view.findViewById(R.id.container);

        viewPager.setAdapter(new GuidePagerAdapter());
        view.findViewById(R.id.btn_activate).setOnClickListener(activateBtnClickListener);
        nextBtn = (ImageView) view.findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(nextBtnClickListener);
        prevBtn = (ImageView) view.findViewById(R.id.btn_prev);
        prevBtn.setOnClickListener(prevBtnClickListener);
        // Hidden at start because the pager opens on page 0, where there is nothing to go back to.
        prevBtn.setVisibility(View.GONE);

        IconPageIndicator pageIndicator = (IconPageIndicator) view.findViewById(R.id.pager_indicator);
        pageIndicator.setViewPager(viewPager);
        // Page changes reach onPageSelected through the indicator, not through a listener set
        // directly on the pager.
        pageIndicator.setOnPageChangeListener(this);
    }

    private View.OnClickListener activateBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast throws ClassCastException if the host activity is not a
            // BatteryMainActivity.
            BatteryMainActivity activity = ((BatteryMainActivity) getActivity());
            if (!App.get().isProVersion()) {
                activity.showPromoProActivity();
            } else {
                activity.showForceStopperFragment();
            }
        }
    };

    private View.OnClickListener nextBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int curPos = viewPager.getCurrentItem();
            // ViewPager clamps the target to the page range, so pressing next on the last page
            // leaves the pager where it is.
            viewPager.setCurrentItem(++curPos, true);
        }
    };

    private View.OnClickListener prevBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int curPos = viewPager.getCurrentItem();
            viewPager.setCurrentItem(--curPos, true);
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages 1 to 3 show both arrows. Page 0 only hides previous and page 4 only hides next,
        // leaving the other arrow as the earlier page set it; e.g. moving from 3 to 4 keeps
        // previous visible.
        switch (position) {
            case 0:
                prevBtn.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
            case 3:
                nextBtn.setVisibility(View.VISIBLE);
                prevBtn.setVisibility(View.VISIBLE);
                break;
            // PAGES_COUNT-1 is a constant expression, here 4, so it is valid as a case label.
            case PAGES_COUNT-1:
                nextBtn.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class GuidePagerAdapter extends PagerAdapter implements IconPagerAdapter {

        @Override
        public int getIconResId(int index) {
            // Every page uses the same indicator icon, read from a theme attribute whatever the
            // index.
            return UIUtils.getDrawableIdForAttr(
                    getActivity(), R.attr.fs_guide_ic_page_indicator);
        }

        @Override
        public int getCount() {
            return PAGES_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object, so an identity check
            // is the match test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View res = null;
            Activity activity = getActivity();
            switch (position) {
                case 0:
                    // Each page is inflated without a parent and then attached by the addView call
                    // below.
                    res = LayoutInflater.from(activity).inflate(R.layout.item_guide_00, null);
                    break;
                case 1:
                    res = LayoutInflater.from(activity).inflate(R.layout.item_guide_01, null);
                    break;
                case 2:
                    res = LayoutInflater.from(activity).inflate(R.layout.item_guide_02, null);
                    TextView descTv02 = (TextView) res.findViewById(R.id.description_text);
                    Spannable text02 = new SpannableString(descTv02.getText());
                    // Colors the characters from offset 21 up to but not including 30 of the
                    // description with the link color. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
                    // inserted at either edge outside the span. setSpan throws if the text is
                    // shorter than the end offset.
                    text02.setSpan(new ForegroundColorSpan(
                                    UIUtils.getColorForAttr(getActivity(), R.attr.fs_guide_link_txt_color)),
                            21, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    descTv02.setText(text02);
                    break;
                case 3:
                    res = LayoutInflater.from(activity).inflate(R.layout.item_guide_03, null);
                    TextView descTv03 = (TextView) res.findViewById(R.id.description_text);
                    Spannable text03 = new SpannableString(descTv03.getText());
                    // The same coloring applies here to offsets 50 through 58 of this page's
                    // description.
                    text03.setSpan(new ForegroundColorSpan(
                                    UIUtils.getColorForAttr(getActivity(), R.attr.fs_guide_link_txt_color)),
                            50, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    descTv03.setText(text03);
                    break;
                case 4:
                    res = LayoutInflater.from(activity).inflate(R.layout.item_guide_04, null);
                    TextView descTv04 = (TextView) res.findViewById(R.id.description_text);
                    Spannable text04 = new SpannableString(descTv04.getText());
                    // On this page the colored range is the first eight characters, offsets 0 to
                    // 7.
                    text04.setSpan(new ForegroundColorSpan(
                                    UIUtils.getColorForAttr(getActivity(), R.attr.fs_guide_link_txt_color)),
                            0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    descTv04.setText(text04);
                    break;
            }
            // All five positions that getCount allows inflate a page, so res is set for every
            // position the pager requests.
            container.addView(res);
            return res;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }
}
