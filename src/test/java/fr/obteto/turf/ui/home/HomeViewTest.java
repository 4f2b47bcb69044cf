/*
 * Robolectric tests of the home layout's scrolling: the sticky header's slide, keeping the list
 * position across recreation, and SingleBottomFooterListView's footer placement. setUp builds
 * sixteen half-hour-spaced races in one meeting, the first six cancelled, and starts the home
 * screen. It waits for the spacer header row and the idle refresh button, and only then serves the
 * programme and taps refresh, so the first programme reaches a list that is already laid out.
 * scrollBy scrolls and then drains the main looper, so the scroll listeners and layout have run
 * before any assertion.
 */
package fr.obteto.turf.ui.home;

import static fr.obteto.turf.TestSupport.MINUTE;
import static fr.obteto.turf.TestSupport.PROGRAMME_ACTIF;
import static fr.obteto.turf.TestSupport.idleUntil;
import static fr.obteto.turf.TestSupport.meeting;
import static fr.obteto.turf.TestSupport.programme;
import static fr.obteto.turf.TestSupport.race;
import static fr.obteto.turf.TestSupport.serve;
import static fr.obteto.turf.TestSupport.servers;
import static fr.obteto.turf.TestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import fr.obteto.turf.R;
import fr.obteto.turf.ui.widget.SingleBottomFooterListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeViewTest {

    private final long mNow = System.currentTimeMillis();
    private ActivityController<HomeActivity> mHome;
    private ListView mList;
    private View mHeader;

    @Before
    public void setUp() throws Exception {
        servers();
        List<String> races = new ArrayList<>();
        for (int i = 1; i <= 16; i++) {
            // Race i leaves at mNow + (i - 7) * 30 minutes: race 1 three hours ago, race 7 now and
            // race 16 in four and a half hours, with races 1 to 6 cancelled.
            races.add(race(1, i, mNow + (i - 7) * 30 * MINUTE, i < 7 ? "COURSE_ANNULEE" : "PROGRAMMEE", "PLAT", "", "null"));
        }
        mHome = startHome();
        mList = (ListView) mHome.get().findViewById(R.id.race_list_view);
        mHeader = mHome.get().findViewById(R.id.race_list_sticky_header);
        View update = mHome.get().findViewById(R.id.update_btn);
        // as on a device, the screen is laid out (its spacer row added) before the first programme comes
        idleUntil(() -> mList.getHeaderViewsCount() == 1 && update.getVisibility() == View.VISIBLE);
        serve(PROGRAMME_ACTIF, programme(mNow, meeting(1, mNow, "PAU", races.toArray(new String[0]))));
        update.performClick();
        // More than one child means race rows, not just the spacer, have been laid out.
        idleUntil(() -> mList.getAdapter() != null && mList.getChildCount() > 1);
    }

    @After
    public void tearDown() {
        mHome.pause().stop().destroy();
    }

    private void scrollBy(int y) {
        mList.scrollListBy(y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLoadJumpsToTheNextRaceAndTheHeaderSlidesWithTheScrollClamped() {
        // the next race (after 6 past ones and the spacer row) starts just below the header
        assertEquals(mHeader.getHeight(), mList.getChildAt(7 - mList.getFirstVisiblePosition()).getTop());
        // The header's upward slide is expected to stop at the height of the highlights pager.
        int pagerHeight = mHome.get().findViewById(R.id.highlightsPager).getHeight();
        assertEquals(0, mHeader.getTranslationY(), 0);
        scrollBy(40);
        // The header moves one pixel for each pixel scrolled while within the pager's height.
        assertEquals(-40, mHeader.getTranslationY(), 0);
        // 240 px of scrolling in all, which the assertion needs to exceed the pager height so the
        // clamp shows.
        for (int i = 0; i < 5; i++) {
            scrollBy(40);
        }
        assertEquals(-pagerHeight, mHeader.getTranslationY(), 0);

        float previous = mHeader.getTranslationY();
        // On the way back up the translation may only rise and never pass 0, and it reaches
        // exactly 0 once the first row is at the top.
        while (mList.getFirstVisiblePosition() > 0) {
            scrollBy(-40);
            assertTrue(mHeader.getTranslationY() >= previous && mHeader.getTranslationY() <= 0);
            previous = mHeader.getTranslationY();
        }
        assertEquals(0, mHeader.getTranslationY(), 0);
    }

    @Test
    public void listPositionIsKeptAcrossRecreation() {
        HomeView home = (HomeView) mHome.get().findViewById(R.id.home_main_container);
        // Moves away from the position that the first load jumped to, so the restore has to bring
        // back a position of its own.
        scrollBy(-100);
        int position = mList.getFirstVisiblePosition();
        int top = mList.getChildAt(0).getTop();
        // Round-trips the state through a Parcel and SavedState.CREATOR, as the system does when
        // the activity is recreated.
        Parcel parcel = Parcel.obtain();
        home.onSaveInstanceState().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Parcelable saved = HomeView.SavedState.CREATOR.createFromParcel(parcel);

        // Jumping to the top first means the later assertions pass only if the restore moves the
        // list back.
        mList.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        home.onRestoreInstanceState(saved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, mList.getFirstVisiblePosition());
        assertEquals(top, mList.getChildAt(0).getTop());
    }

    @Test
    public void footerAddedWithItsDataIsPinnedToTheBottomToo() {
        // A separate list, so no spacer header or programme rows interfere; the footer is added
        // before the adapter, with one row in an 800 px high list.
        SingleBottomFooterListView list = new SingleBottomFooterListView(mHome.get());
        View footer = new View(mHome.get());
        footer.setMinimumHeight(50);
        list.addFooterView(footer, null, false);
        list.setAdapter(new ArrayAdapter<>(mHome.get(), android.R.layout.simple_list_item_1, new String[] {"R1 C1"}));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        // A footer bottom of 800 means it sits at the list's bottom edge, not just under the
        // single row.
        assertEquals(800, footer.getBottom());
    }
}
