/*
 * Shows the home screen: a highlights pager, a race list, and a sticky header that slides up as
 * the list scrolls down and back as it scrolls up. After inflation it binds its children, adds a
 * footer banner and wires scroll, touch and click listeners. On the first global layout it inserts
 * a spacer header sized to the sticky header, so the rows start below it. onScroll turns the first
 * child's place into a pixel distance from the top and moves the header by the change, clamped
 * between zero and minus the pager height. SavedState keeps the list position across save and
 * restore.
 */
package fr.obteto.turf.ui.home;

import static android.os.Build.VERSION_CODES.HONEYCOMB;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import fr.obteto.turf.R;
import fr.obteto.turf.core.misc.ComScore;
import fr.obteto.turf.core.misc.Compatibility;
import fr.obteto.turf.core.misc.Weborama;
import fr.obteto.turf.ui.home.highlights.HighlightsPager;
import fr.obteto.turf.ui.home.schedule.ActiveScheduleAdapter;

public class HomeView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener, AbsListView.OnScrollListener {

    private static final String TAG = "HomeView";
    @InjectView(R.id.race_list_sticky_header) ViewGroup mRaceListStickyHeader;
    @InjectView(R.id.highlightsPager) HighlightsPager mHighlightsPager;
    @InjectView(R.id.progress_bar) ProgressBar mProgressBar;
    @InjectView(R.id.update_btn) ImageView mUpdateBtn;
    @InjectView(R.id.race_list_view) ListView mRaceListView;
    @InjectView(R.id.race_list_view_container) FrameLayout mRaceListViewContainer;
    @InjectView(R.id.today_races_headline) TextView mTodayRacesHeadline;
    /**
     * Sticky header height minus one divider, so the first real row and its divider line up with
     * the header's bottom.
     */
    private int mSpacerHeight;
    private ActiveScheduleAdapter mActiveScheduleAdapter;
    /**
     * Distance seen by the previous onScroll; the header moves by the difference from it.
     */
    private int mPreviousDistanceFromTop;
    /**
     * Makes the next onScroll only record the distance, so a programmatic jump does not move the
     * header.
     */
    private boolean mWillNotAnimateHeader;
    private View spacer;
    /**
     * Distance at which the header was last fully hidden; while the list is past it, scrolling
     * leaves the header hidden.
     */
    private int mThresholdTop;
    /**
     * Header top used by onLayout, and the header's current offset before Honeycomb.
     */
    private int mStickyHeaderTop;

    public HomeView(Context context) {
        super(context);
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this, this);
        // The spacer can only be sized once the header has a height, so setup continues in
        // onGlobalLayout.
        mRaceListStickyHeader.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mRaceListView.addFooterView(LayoutInflater.from(getContext()).inflate(R.layout.arjel_banner, null));
        mRaceListView.setOnScrollListener(this);
        mRaceListView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    final int stickyHeaderTranslationY;

                    // From Honeycomb on the header is moved by translation; before it, by layout
                    // offset, so its top is the offset.
                    if (Compatibility.isCompatible(HONEYCOMB)) {
                        stickyHeaderTranslationY = Math.round(ViewHelper.getTranslationY(mRaceListStickyHeader));
                    } else {
                        stickyHeaderTranslationY = mRaceListStickyHeader.getTop();
                    }
                    // When the header is fully hidden, the current distance becomes the threshold,
                    // so any upward drag from here brings it back. With spacer 300, first visible
                    // position 3, child top -40, row height 100 and divider 2, the distance is 300
                    // + 40 + 2 * 102 = 544.
                    if (stickyHeaderTranslationY == -mHighlightsPager.getHeight() && mActiveScheduleAdapter != null) {
                        View vItem0 = mRaceListView.getChildAt(0);
                        mThresholdTop = mSpacerHeight - vItem0.getTop() + (mRaceListView.getFirstVisiblePosition() - 1)
                            * (vItem0.getHeight() + mRaceListView.getDividerHeight());
                    }
                }
                // Returning false leaves the touch to the list's own scrolling.
                return false;
            }
        });
        mRaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Every row, the spacer and footer included, opens the same page; position and id
                // are not used.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mobile-app.example/app-android-hippique.html")));
                Weborama.sendHitToWeborama();
                ComScore.hit("home.clic.hors_banniere");
            }
        });
        mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.green_pmu), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Stored as well as set on the list; the touch handler skips the threshold update while it is
     * null.
     */
    public void setActiveScheduleAdapter(ActiveScheduleAdapter activeScheduleAdapter) {
        mActiveScheduleAdapter = activeScheduleAdapter;
        mRaceListView.setAdapter(activeScheduleAdapter);
    }

    public ActiveScheduleAdapter getActiveScheduleAdapter() {
        return mActiveScheduleAdapter;
    }

    public void setHighLightsAdapter(FragmentStatePagerAdapter highLightsAdapter) {
        mHighlightsPager.setAdapter(highLightsAdapter);
        mHighlightsPager.setPageIndicatorResource(R.layout.circle_page_indicator);
    }

    public ListView getRaceListView() {
        return mRaceListView;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first makes this run once; otherwise every layout would add
        // another spacer.
        Compatibility.removeOnGlobalLayoutListener(mRaceListStickyHeader.getViewTreeObserver(), this);
        // Inflated with the list as parent but not attached, so it gets layout params that
        // updateSpacerHeight can resize.
        spacer = LayoutInflater.from(getContext()).inflate(R.layout.spacer, mRaceListView, false);
        mRaceListView.addHeaderView(spacer);
        updateStickyHeader();
    }

    private void updateStickyHeader() {
        Log.d(TAG, "onGlobalLayout");
        updateSpacerHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children are placed by hand: the container fills the view, and the header sits at
        // mStickyHeaderTop with its measured height.
        mRaceListViewContainer.layout(l, t, r, b);
        mRaceListStickyHeader.layout(l, mStickyHeaderTop, r, mStickyHeaderTop + mRaceListStickyHeader.getMeasuredHeight());
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View vItem0 = mRaceListView.getChildAt(0);
        if (vItem0 != null) {
            // Spacer height, plus how far the first child has moved up, plus a row and divider for
            // each position above it except the spacer. This treats every row as having the first
            // child's height.
            int newDistanceFromTop = mSpacerHeight - vItem0.getTop() + (mRaceListView.getFirstVisiblePosition() - 1)
                * (vItem0.getHeight() + mRaceListView.getDividerHeight());
            if (mWillNotAnimateHeader) {
                mPreviousDistanceFromTop = newDistanceFromTop;
                mWillNotAnimateHeader = false;
            } else {
                final int oldStickyHeaderTranslationY;

                if (Compatibility.isCompatible(HONEYCOMB)) {
                    oldStickyHeaderTranslationY = Math.round(ViewHelper.getTranslationY(mRaceListStickyHeader));
                } else {
                    oldStickyHeaderTranslationY = mRaceListStickyHeader.getTop();
                }
                // Skips scrolling down, or a fully hidden header that is still past the threshold,
                // while the header is already shown or fully hidden.
                if ((newDistanceFromTop <= mPreviousDistanceFromTop || oldStickyHeaderTranslationY == -getHeaderHeight())
                    && newDistanceFromTop > getThresholdTop()
                    && (oldStickyHeaderTranslationY >= 0 || oldStickyHeaderTranslationY == -getHeaderHeight())) {
                    return;
                }
                // With previous distance 500 and new 540, the offset is -40 and a translation of
                // -10 becomes -50. With a 200 pixel pager, anything below -200 is clamped and the
                // threshold set.
                final int offset = mPreviousDistanceFromTop - newDistanceFromTop;
                int newStickyHeaderTranslationY = oldStickyHeaderTranslationY + offset;
                if (newStickyHeaderTranslationY <= -getHeaderHeight()) {
                    newStickyHeaderTranslationY = -getHeaderHeight();
                    mThresholdTop = newDistanceFromTop;
                } else if (newStickyHeaderTranslationY > 0) {
                    newStickyHeaderTranslationY = 0;
                }
                if (oldStickyHeaderTranslationY != newStickyHeaderTranslationY) {
                    if (Compatibility.isCompatible(HONEYCOMB)) {
                        // Zero duration applies the translation at once through the animation
                        // library.
                        ViewPropertyAnimator.animate(mRaceListStickyHeader).translationY(newStickyHeaderTranslationY).setDuration(0)
                            .start();
                    } else {
                        // Stored so a later onLayout keeps the header where it was moved.
                        mStickyHeaderTop = newStickyHeaderTranslationY;
                        mRaceListStickyHeader.offsetTopAndBottom(mStickyHeaderTop - mRaceListStickyHeader.getTop());
                    }
                }
                mPreviousDistanceFromTop = newDistanceFromTop;
            }
        }
    }

    private int getThresholdTop() {
        return mThresholdTop;
    }

    /**
     * The header can slide up by at most the pager's current height.
     */
    private int getHeaderHeight() {
        return mHighlightsPager.getHeight();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        // Saves the first visible position and its top offset, so restore returns to the same
        // pixel.
        savedState.savedPosition = mRaceListView.getFirstVisiblePosition();
        View v = mRaceListView.getChildAt(0);
        savedState.savedTop = v != null ? v.getTop() : 0;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable savedInstanceState) {
        // State from elsewhere is passed up unchanged.
        if (!(savedInstanceState instanceof SavedState)) {
            super.onRestoreInstanceState(savedInstanceState);
        } else {
            final SavedState ss = (SavedState) savedInstanceState;
            super.onRestoreInstanceState(ss.getSuperState());
            mRaceListView.setSelectionFromTop(ss.savedPosition, ss.savedTop);
        }
    }

    /**
     * The spinner and the update button are shown in turn, never together.
     */
    public void startProgressView() {
        mProgressBar.setVisibility(VISIBLE);
        mUpdateBtn.setVisibility(GONE);
    }

    public void stopProgressView() {
        mProgressBar.setVisibility(GONE);
        mUpdateBtn.setVisibility(VISIBLE);
    }

    public void showRaceList() {
        mRaceListViewContainer.setVisibility(VISIBLE);
    }

    public void hideRaceList() {
        // INVISIBLE keeps the container's space in the layout.
        mRaceListViewContainer.setVisibility(INVISIBLE);
    }

    public void animateRaceList() {
        setPositionToNextRace();
        // The list starts one list height down and slides up over one second.
        ViewHelper.setTranslationY(mRaceListView, mRaceListView.getHeight());
        ViewPropertyAnimator.animate(mRaceListView).translationY(0).setDuration(1000).start();
    }

    public void setPositionToNextRace() {
        mWillNotAnimateHeader = true;
        // Plus one skips the spacer header at position 0. The offset puts the row just below the
        // sticky header. The adapter must be set first.
        final int position = mActiveScheduleAdapter.getData().getNextRunningCoursePosition() + 1;
        mRaceListView.setSelectionFromTop(position, mSpacerHeight + mRaceListView.getDividerHeight());
    }

    public void updateHeadline(CharSequence content) {
        mTodayRacesHeadline.setText(content);
    }

    public View getRefreshView() {
        return mUpdateBtn;
    }

    public void updateSpacerHeight() {
        // Needs onGlobalLayout to have created the spacer first.
        mSpacerHeight = mRaceListStickyHeader.getHeight() - mRaceListView.getDividerHeight();
        spacer.getLayoutParams().height = mSpacerHeight;
        spacer.requestLayout();
    }

    /**
     * Holds the list position; the constructor reads ints in the same order writeToParcel writes
     * them.
     */
    static class SavedState extends BaseSavedState {

        int savedPosition;
        int savedTop;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);
            savedPosition = in.readInt();
            savedTop = in.readInt();
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedPosition);
            out.writeInt(savedTop);
        }

        /**
         * Lets the platform rebuild a SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }
}
