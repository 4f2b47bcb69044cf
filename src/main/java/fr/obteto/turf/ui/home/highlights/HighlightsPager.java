/*
 * A view pager for the highlights that keeps its height at a fixed share of its width and can host
 * a page indicator as a bottom decoration. It hands timed page switching to a PageSwitchHandler. A
 * first switch is queued after the handler's delay when the pager attaches to a window. A touch
 * down and detaching both remove any pending switch message.
 */
package fr.obteto.turf.ui.home.highlights;

import android.content.Context;
import android.support.v4.view.SmoothViewPager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.PageIndicator;

public class HighlightsPager extends SmoothViewPager {

    /**
     * Height is 0.4 of the width, so a pager 1080px wide measures 432px tall.
     */
    private static final float HEIGHT_RATIO = 0.4f;
    private View mPagerIndicator;
    PageSwitchHandler mPageSwitchHandler = new PageSwitchHandler(this);

    public HighlightsPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelayMillis(int delayMillis) {
        mPageSwitchHandler.setDelayMillis(delayMillis);
    }

    /**
     * Adds the indicator only once; later calls do nothing. The inflated layout's root must
     * implement PageIndicator, because it is cast to bind to this pager.
     */
    public void setPageIndicatorResource(int pageIndicatorResource) {
        if (mPagerIndicator == null) {
            addView(buildPageIndicator(pageIndicatorResource));
        }
    }

    private View buildPageIndicator(int pageIndicatorResource) {
        mPagerIndicator = ViewGroup.inflate(getContext(), pageIndicatorResource, null);
        ViewPager.LayoutParams viewPagerLayoutParams = new ViewPager.LayoutParams();
        // ViewPager lays out a decor child itself rather than treating it as a page, so the
        // indicator stays pinned at the bottom while the pages scroll.
        viewPagerLayoutParams.isDecor = true;
        viewPagerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewPagerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPagerLayoutParams.gravity = Gravity.BOTTOM;
        mPagerIndicator.setLayoutParams(viewPagerLayoutParams);

        ((PageIndicator) mPagerIndicator).setViewPager(this);
        return mPagerIndicator;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Call setDelayMillis before attach, because the first switch is queued with the delay
        // read here.
        mPageSwitchHandler.sendEmptyMessageDelayed(PageSwitchHandler.PAGE_CHANGE_ACTION, mPageSwitchHandler.getDelayMillis());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPageSwitchHandler.removeMessages(PageSwitchHandler.PAGE_CHANGE_ACTION);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch down removes the pending switch so that an automatic page change does not
            // land mid-drag.
            mPageSwitchHandler.removeMessages(PageSwitchHandler.PAGE_CHANGE_ACTION);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The incoming height spec is ignored, and the rounded ratio is forced as an exact height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.round(width * HEIGHT_RATIO), MeasureSpec.EXACTLY));
    }
}
