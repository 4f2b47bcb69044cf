/*
 * Robolectric tests of the home screen's highlights pager. They cover the HighlightIntentService
 * run that builds the quinte cards from the programme and money-box answers, the cards' texts and
 * countdown, the six-second automatic paging and touch handling, and the tracking of taps. setUp
 * registers the highlights list at HIGHLIGHTS for every test, and each test then serves a
 * programme and a money box. loadHighlights starts home and finds the service intent the
 * application queued. It runs that intent by hand, since Robolectric only records started
 * services, then waits for the page count and shows page 1. postedHighlights runs the service
 * again and returns the result of the sticky HighlightsRaceInfoUpdatedEvent.
 */
package fr.obteto.turf.ui.home.highlights;

import static fr.obteto.turf.TestSupport.MINUTE;
import static fr.obteto.turf.TestSupport.PROGRAMME_ACTIF;
import static fr.obteto.turf.TestSupport.QUINTE_HIGHLIGHTS;
import static fr.obteto.turf.TestSupport.bet;
import static fr.obteto.turf.TestSupport.idleUntil;
import static fr.obteto.turf.TestSupport.meeting;
import static fr.obteto.turf.TestSupport.moneyBox;
import static fr.obteto.turf.TestSupport.programme;
import static fr.obteto.turf.TestSupport.race;
import static fr.obteto.turf.TestSupport.serve;
import static fr.obteto.turf.TestSupport.servers;
import static fr.obteto.turf.TestSupport.startHome;
import static fr.obteto.turf.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import fr.obteto.turf.BuildConfig;
import fr.obteto.turf.R;
import fr.obteto.turf.TurfApplication;
import fr.obteto.turf.bus.highlight.HighlightsRaceInfoUpdatedEvent;
import fr.obteto.turf.model.highlights.HighlightRaceInfo;
import fr.obteto.turf.service.HighlightIntentService;
import fr.obteto.turf.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * 411dp wide; the finished-quinte test overrides this with a 320dp width to get the narrow card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class HighlightsTest {

    /**
     * Paths that the service is expected to request; serve registers the answer for each one.
     */
    private static final String MONEY_BOX = "/tirelire/";
    private static final String HIGHLIGHTS = "/ws/turf/mises_en_avant/android-smartphone/";

    private final long mNow = System.currentTimeMillis();
    private ActivityController<HomeActivity> mHome;
    private HighlightsPager mPager;

    @Before
    public void setUp() throws Exception {
        servers();
        serve(HIGHLIGHTS, QUINTE_HIGHLIGHTS);
    }

    @After
    public void tearDown() {
        mHome.pause().stop().destroy();
    }

    /** Starts the home screen, then runs the highlights service that the application started. */
    private void loadHighlights(int pages) throws Exception {
        mHome = startHome();
        mPager = (HighlightsPager) mHome.get().findViewById(R.id.highlightsPager);
        Intent started;
        // Other services started by the application are taken off the queue and skipped until the
        // highlights service's intent comes up.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(HighlightIntentService.class.getName()));
        Robolectric.buildIntentService(HighlightIntentService.class, started).create().handleIntent();
        // pages counts every page, the banner included: one quinte card gives 2, a next-day card
        // as well gives 3.
        idleUntil(() -> mPager.getAdapter().getCount() == pages);
        // the service may post once more when a late answer completes it again
        Thread.sleep(300);
        // Lets any such later post reach the pager before a page is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 is where the tests read today's race card, shown without animation.
        mPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the highlights service once more and waits for the highlights it posts. */
    private HighlightRaceInfo[] postedHighlights() throws Exception {
        // Without this, idleUntil could see the event from an earlier run and return stale
        // highlights.
        TurfApplication.BUS.removeStickyEvent(HighlightsRaceInfoUpdatedEvent.class);
        // An empty intent is enough to run the load again.
        Robolectric.buildIntentService(HighlightIntentService.class, new Intent()).create().handleIntent();
        idleUntil(() -> TurfApplication.BUS.getStickyEvent(HighlightsRaceInfoUpdatedEvent.class) != null);
        return TurfApplication.BUS.getStickyEvent(HighlightsRaceInfoUpdatedEvent.class).getResult();
    }

    /** The view of the pager's fragment of that type. */
    private View card(Class<? extends Fragment> type) {
        // Returns the first fragment of that type with a view; fragments whose view is gone are
        // skipped.
        for (Fragment fragment : mHome.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    @Test
    public void serviceLoadsTodaysQuinteAndItsCardTicks() throws Exception {
        // A PICK5 race comes first, but the card must show R1 C4, the race served with
        // bet("QUINTE_PLUS").
        serve(PROGRAMME_ACTIF, programme(mNow, meeting(1, mNow, "PAU",
                race(1, 3, mNow + 30 * MINUTE, "PROGRAMMEE", "PLAT", bet("PICK5"), "null"),
                race(1, 4, mNow + 60 * MINUTE, "PROGRAMMEE", "ATTELE", bet("QUINTE_PLUS"), "null"))));
        // 1234567 is expected back as "1 234 567 €", grouped in threes, with AUJOURD'HUI because
        // the money box is dated today.
        serve(MONEY_BOX, moneyBox(1234567, mNow, "PROGRAMMEE"));
        loadHighlights(2);

        View card = card(HighlightRaceFragment.class);
        assertEquals("R1 C4", text(card, R.id.race_title));
        assertEquals("PAU", text(card, R.id.race_track));
        assertEquals("PRIX 1-4", text(card, R.id.race_type));
        assertEquals("Tirelire AUJOURD'HUI : 1 234 567 €", text(card, R.id.money_box));
        assertEquals("0042", text(card, R.id.plus_number));
        // The ATTELE discipline of the served race chooses the attele background image.
        assertEquals(R.drawable.highlight_bg_attele, shadowOf(((ImageView) card.findViewById(R.id.highlight_bg)).getDrawable()).getCreatedFromResId());
        assertTrue(text(card, R.id.race_date).endsWith(new SimpleDateFormat("HH'h'mm").format(new Date(mNow + 60 * MINUTE))));
        Spanned date = (Spanned) ((TextView) card.findViewById(R.id.race_date)).getText();
        // The departure time inside race_date carries the scheduled-race header colour as its
        // first ForegroundColorSpan.
        assertEquals(mHome.get().getResources().getColor(R.color.scheduled_race_header),
                date.getSpans(0, date.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        String status = text(card, R.id.race_details);
        // The countdown reads hours, minutes and seconds; with the race an hour away it shows
        // 01:00:00 or 00:59:xx, depending on how many seconds have passed.
        assertTrue(status, status.startsWith("Départ dans 00:59:") || status.equals("Départ dans 01:00:00"));
        idleUntil(() -> !text(card, R.id.race_details).equals(status));

        // Today's info is taken from the sticky event, its plus number changed and pushed through
        // updateRaceInfo; the card must show 0043 after one idle.
        HighlightRaceInfo info = TurfApplication.BUS.getStickyEvent(HighlightsRaceInfoUpdatedEvent.class).getResult()[0];
        info.setPlusNumber("0043");
        ((HighlightsPagerAdapter) mPager.getAdapter()).updateRaceInfo(new HighlightRaceInfo[] {info});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0043", text(card(HighlightRaceFragment.class), R.id.plus_number));

        // a home screen made again shows the highlights already loaded
        mHome.pause().stop().destroy();
        mHome = startHome();
        // The count is read straight after start, without running the service again or idling.
        assertEquals(2, ((HighlightsPager) mHome.get().findViewById(R.id.highlightsPager)).getAdapter().getCount());
    }

    @Test
    public void highlightsArePostedWhateverTheLoadersMeet() throws Exception {
        long tomorrow = mNow + 24 * 60 * MINUTE;
        String quinte = programme(mNow, meeting(1, mNow, "PAU", race(1, 4, mNow + 60 * MINUTE, "PROGRAMMEE", "PLAT", bet("QUINTE_PLUS"), "null")));
        mHome = startHome();
        // a highlight without a kind is passed over
        serve(HIGHLIGHTS, "[{\"ordre\":1}," + QUINTE_HIGHLIGHTS.substring(1));
        serve(PROGRAMME_ACTIF, quinte);
        serve(MONEY_BOX, moneyBox(1000, mNow, "PROGRAMMEE"));
        // Only the entry with a kind yields a card.
        assertEquals(1, postedHighlights().length);

        // no quinte today, a programme without "programme", an empty money box: no card
        serve(PROGRAMME_ACTIF, programme(mNow, meeting(1, mNow, "PAU", race(1, 4, mNow + 60 * MINUTE, "PROGRAMMEE", "PLAT", "", "null"))));
        // The programme has the race but no quinte bet, so no card.
        assertEquals(0, postedHighlights().length);
        serve(PROGRAMME_ACTIF, "{}");
        assertEquals(0, postedHighlights().length);
        serve(PROGRAMME_ACTIF, quinte);
        // An empty money-box answer alone is enough to leave no card, even with today's quinte
        // served.
        serve(MONEY_BOX, "");
        assertEquals(0, postedHighlights().length);

        // an empty answer for tomorrow's programme leaves today's card alone
        serve(MONEY_BOX, moneyBox(1000, tomorrow, "PROGRAMMEE"));
        // A money box dated tomorrow makes the service ask for tomorrow's programme at this dated
        // path; here the answer is empty.
        serve("/programme/" + TurfApplication.DATE_FORMAT.format(tomorrow), "");
        assertEquals(1, postedHighlights().length);
    }

    @Test
    public void moneyBoxOfAnotherDayBringsTomorrowsQuinte() throws Exception {
        long tomorrow = mNow + 24 * 60 * MINUTE;
        serve(PROGRAMME_ACTIF, programme(mNow, meeting(1, mNow, "PAU", race(1, 4, mNow + 60 * MINUTE, "PROGRAMMEE", "PLAT", bet("QUINTE_PLUS"), "null"))));
        // The money box is dated tomorrow and tomorrow's programme has its own quinte, which adds
        // a third page.
        serve(MONEY_BOX, moneyBox(2000000, tomorrow, "PROGRAMMEE"));
        serve("/programme/" + TurfApplication.DATE_FORMAT.format(tomorrow), programme(tomorrow,
                meeting(2, tomorrow, "CAEN", race(2, 5, tomorrow, "PROGRAMMEE", "MONTE", bet("QUINTE_PLUS"), "null"))));
        loadHighlights(3);

        // With the money box dated another day, today's card shows that day's short date in upper
        // case instead of AUJOURD'HUI.
        assertEquals("Tirelire " + new SimpleDateFormat("d MMM").format(new Date(tomorrow)).toUpperCase() + " : 2 000 000 €",
                text(card(HighlightRaceFragment.class), R.id.money_box));
        mPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View nextDay = card(HighlightRaceNextDayFragment.class);
        // The next-day title joins the race label and tomorrow's departure time with " - ".
        assertEquals("R2 C5 - " + new SimpleDateFormat("HH'h'mm").format(new Date(tomorrow)), text(nextDay, R.id.race_next_day_title));
        assertEquals("CAEN", text(nextDay, R.id.race_next_day_track));
        assertEquals("PRIX 2-5", text(nextDay, R.id.race_next_day_type));
        assertEquals("Tirelire : 2 000 000 €", text(nextDay, R.id.money_next_day_box));
    }

    @Test
    @Config(qualifiers = "w320dp-h800dp")
    public void finishedQuinteShowsItsFinishOrderAndNarrowCardsMergeTrackAndType() throws Exception {
        serve(PROGRAMME_ACTIF, programme(mNow, meeting(1, mNow, "PAU",
                race(1, 4, mNow - 60 * MINUTE, "ARRIVEE_PROVISOIRE", "HAIE", bet("QUINTE_PLUS"), "[[\"3\"],[\"7\",\"12\"]]"))));
        serve(MONEY_BOX, moneyBox(1000, mNow, "PROGRAMMEE"));
        loadHighlights(2);

        View card = card(HighlightRaceFragment.class);
        // On the 320dp screen the track and the race type share race_track, joined by "  -  ", and
        // race_type is hidden.
        assertEquals("PAU  -  PRIX 1-4", text(card, R.id.race_track));
        assertEquals(View.GONE, card.findViewById(R.id.race_type).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.race_details).getVisibility());
        // A finished race hides the countdown line and shows its status text, then the finish
        // order in the same form as in the race list.
        assertEquals("Arrivée provisoire : 3 - 7 / 12", text(card, R.id.race_finished_details));
    }

    @Test
    public void pagerSwitchesPagesBackAndForthEverySixSecondsUntilTouched() throws Exception {
        serve(PROGRAMME_ACTIF, programme(mNow, meeting(1, mNow, "PAU", race(1, 4, mNow + 60 * MINUTE, "PROGRAMMEE", "PLAT", bet("QUINTE_PLUS"), "null"))));
        serve(MONEY_BOX, moneyBox(1000, mNow, "PROGRAMMEE"));
        loadHighlights(2);
        // The pager's height is 40% of its width, rounded.
        assertEquals(Math.round(mPager.getWidth() * 0.4f), mPager.getHeight());
        // The circle indicator is the pager's first child and sits inside it, shorter than the
        // pager.
        View indicator = mPager.getChildAt(0);
        assertTrue(indicator instanceof CirclePageIndicator);
        assertTrue(indicator.getHeight() < mPager.getHeight());

        // The timer has run since the load, so the first switch away from page 1 must come within
        // 6 s, checked in 100 ms steps.
        for (int waited = 0; mPager.getCurrentItem() == 1; waited += 100) {
            assertTrue(waited <= 6000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        int[] expected = {1, 0};
        for (int page : expected) {
            // After 5.9 s the page is still unchanged, and the next 100 ms completes six seconds
            // and brings the switch; the pages go 1 then 0, back and forth rather than around.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
            assertNotEquals(page, mPager.getCurrentItem());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(page, mPager.getCurrentItem());
        }

        // A touch down seen through onInterceptTouchEvent stops the automatic paging: twenty
        // seconds later the pager is still on page 0.
        mPager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(0, mPager.getCurrentItem());

        // Once page 1 is marked not swipable, the pager still takes touches on page 0 but neither
        // intercepts nor handles them on page 1.
        mPager.addNotSwipablePage(1);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(mPager.onTouchEvent(down));
        mPager.setCurrentItem(1, false);
        assertTrue(!mPager.onInterceptTouchEvent(down) && !mPager.onTouchEvent(down));
    }

    @Test
    public void bannerAndCardTapsOpenTheLandingPageWithTheirTrackingHits() throws Exception {
        serve(PROGRAMME_ACTIF, programme(mNow, meeting(1, mNow, "PAU", race(1, 4, mNow + 60 * MINUTE, "PROGRAMMEE", "PLAT", bet("QUINTE_PLUS"), "null"))));
        serve(MONEY_BOX, moneyBox(1000, mNow, "PROGRAMMEE"));
        loadHighlights(2);

        // A tap on the quinte card opens a fixed landing page with ACTION_VIEW.
        card(HighlightRaceFragment.class).performClick();
        Intent opened = shadowOf(mHome.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.turf-app.example/app-android-hippique.html", opened.getDataString());

        card(BannerFragment.class).performClick();
        opened = shadowOf(mHome.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // A tap on the banner opens the landing page set in BuildConfig.
        assertEquals(BuildConfig.LP_URL, opened.getDataString());
        // Both taps log a hit with this name, so the count under that log tag reaches 2.
        idleUntil(() -> ShadowLog.getLogsForTag("comScore").stream().filter(log -> log.msg.contains("name=home.clic.hors_banniere")).count() == 2);
    }
}
