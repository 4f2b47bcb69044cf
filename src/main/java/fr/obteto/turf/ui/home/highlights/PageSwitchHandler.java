/*
 * Drives a ViewPager's automatic paging: each handled message moves the pager by one page and
 * reposts itself after mDelayMillis, so once started the cycle keeps running until its messages
 * are removed. The direction flips at either end, which gives a back-and-forth walk.
 */
package fr.obteto.turf.ui.home.highlights;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

/**
 * Periodically moves the pager back and forth between its first and last pages.
 */
class PageSwitchHandler extends Handler {

    public static final int PAGE_CHANGE_ACTION = 1;
    public static final int DEFAULT_DELAY_MILLIS = 6000;

    private final ViewPager mViewPager;
    private boolean mAscIncrement;
    private int mDelayMillis = DEFAULT_DELAY_MILLIS;


    public PageSwitchHandler(final ViewPager viewPager) {
        mViewPager = viewPager;
    }


    public int getDelayMillis() {
        return mDelayMillis;
    }

    public void setDelayMillis(int delayMillis) {
        // Rejects a zero or negative delay. A message already queued keeps the delay it was posted
        // with.
        if (delayMillis <= 0) {
            throw new IllegalArgumentException("Delay must be positive!");
        }
        mDelayMillis = delayMillis;
    }

    @Override
    public void handleMessage(final Message msg) {
        // With no adapter the page is not moved, but the message is still reposted, so paging
        // resumes once an adapter is set.
        if (mViewPager.getAdapter() != null) {
            mViewPager.setCurrentItem(computeNextPageIndex(), true);
        }
        sendEmptyMessageDelayed(PAGE_CHANGE_ACTION, mDelayMillis);
    }

    private int computeNextPageIndex() {
        final int itemsCount;
        int ret;
        // A single page stays at 0. Otherwise, with three pages, the walk from 0 goes 1, 2, 1, 0,
        // 1.
        if ((itemsCount = mViewPager.getAdapter().getCount()) == 1) {
            ret = 0;
        } else {
            ret = mViewPager.getCurrentItem();
            if (ret == 0) {
                mAscIncrement = true;
            } else if (ret == itemsCount - 1) {
                mAscIncrement = false;
            }
            if (mAscIncrement) {
                ret++;
            } else {
                ret--;
            }
        }
        return ret;
    }
}
