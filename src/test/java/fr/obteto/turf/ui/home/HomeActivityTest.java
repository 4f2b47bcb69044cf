/*
 * Robolectric tests of the home screen activity, run on a 411x1600dp screen. Each test registers a
 * programme answer with serve, starts the activity through startHome, and waits with idleUntil
 * until the race list has an adapter before reading rows through row(). Between them the tests
 * cover the date headline, row order and contents, the refresh button and its failure toast, the
 * per-second countdown that stops on pause, a launcher relaunch, foreground logging and the row
 * tap. setUp calls servers() before every test, and tearDown winds the activity down only if a
 * test started one.
 */
package fr.obteto.turf.ui.home;

import static fr.obteto.turf.TestSupport.MINUTE;
import static fr.obteto.turf.TestSupport.PROGRAMME_ACTIF;
import static fr.obteto.turf.TestSupport.bet;
import static fr.obteto.turf.TestSupport.idleUntil;
import static fr.obteto.turf.TestSupport.meeting;
import static fr.obteto.turf.TestSupport.programme;
import static fr.obteto.turf.TestSupport.race;
import static fr.obteto.turf.TestSupport.serve;
import static fr.obteto.turf.TestSupport.servers;
import static fr.obteto.turf.TestSupport.startHome;
import static fr.obteto.turf.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fr.obteto.turf.R;
import fr.obteto.turf.TurfApplication;
import fr.obteto.turf.bus.realtime.RealTimeUpdateEvent;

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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/**
 * The 1600dp height lets all three rows of the first test exist as list children at once, which
 * row() needs because it only finds views the list has already created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class HomeActivityTest {

    private ActivityController<HomeActivity> mHome;
    /**
     * Taken once per test instance, so every departure is an offset in MINUTE from the same
     * instant that the expected texts are formatted from.
     */
    private final long mNow = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        servers();
    }

    @After
    public void tearDown() {
        // relaunchFromTheLauncherWhileNotTaskRootFinishes builds its own controller and leaves
        // mHome null.
        if (mHome != null) {
            mHome.pause().stop().destroy();
        }
    }

    private ListView list() {
        return (ListView) mHome.get().findViewById(R.id.race_list_view);
    }

    /** The row view that shows the race at that position of the programme. */
    private View row(int position) {
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // getPositionForView counts header views, so subtracting them gives the programme
            // index: with one header row, the child at list position 2 is programme position 1.
            if (list.getPositionForView(child) - list.getHeaderViewsCount() == position) {
                return child;
            }
        }
        // Fails instead of returning null, so a row that is scrolled off or not yet laid out stops
        // the test here.
        throw new AssertionError("row " + position + " is not shown");
    }

    @Test
    public void showsTodayRacesInDepartureOrder() throws Exception {
        // The races are given out of order and split across two meetings (R1 C2 in two hours, R1
        // C1 an hour ago, R2 C3 in one hour), so the expected order C1, R2 C3, C2 shows sorting by
        // departure across meetings.
        serve(PROGRAMME_ACTIF, programme(mNow, meeting(1, mNow, "VINCENNES",
                race(1, 2, mNow + 120 * MINUTE, "PROGRAMMEE", "ATTELE", bet("QUINTE_PLUS"), "null"),
                race(1, 1, mNow - 60 * MINUTE, "ARRIVEE_DEFINITIVE", "ATTELE", "", "[[\"3\"],[\"7\",\"12\"]]")),
                meeting(2, mNow, "PAU", race(2, 3, mNow + 60 * MINUTE, "PROGRAMMEE", "PLAT", "", "null"))));
        mHome = startHome();

        // The French format writes the day name in lower case, so the expected headline
        // upper-cases only its first character.
        String date = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.FRANCE).format(new Date());
        View decor = mHome.get().getWindow().getDecorView();
        assertEquals(date.substring(0, 1).toUpperCase(Locale.FRANCE) + date.substring(1), text(decor, R.id.actionbarDate));

        idleUntil(() -> list().getAdapter() != null);
        assertEquals(mHome.get().getString(R.string.today_races), text(decor, R.id.today_races_headline));
        // One footer is expected, and the adapter count in the refresh test takes it into account.
        assertEquals(1, list().getFooterViewsCount());

        View finished = row(0), next = row(1), quinte = row(2);
        assertEquals("R1 C1", text(finished, R.id.header_title));
        assertEquals("Arrivée", text(finished, R.id.departure_time));
        assertEquals("Arrivée définitive", text(finished, R.id.race_details));
        // The finish order [["3"],["7","12"]] is expected as groups joined by " - ", with the
        // horses inside a group joined by " / ".
        assertEquals("3 - 7 / 12", text(finished, R.id.race_finish_order));
        assertEquals(2, finished.findViewById(R.id.header_container).getBackground().getLevel());
        assertEquals("R2 C3", text(next, R.id.header_title));
        // The departure is formatted in the default locale as hours, a literal h, then minutes.
        assertEquals(new SimpleDateFormat("HH'h'mm").format(new Date(mNow + 60 * MINUTE)), text(next, R.id.departure_time));
        // The distance and runner count aren't among race()'s arguments here, so they come from
        // the race text that race() builds.
        assertEquals("Plat - 2100 m - 12 PARTANTS", text(next, R.id.race_details));
        assertEquals(mHome.get().getResources().getColor(R.color.scheduled_race_header),
                ((TextView) next.findViewById(R.id.race_type)).getCurrentTextColor());
        // Only the race served with bet("QUINTE_PLUS") shows the bet icon; the others hide it
        // entirely, taking no space.
        assertEquals(View.GONE, next.findViewById(R.id.race_bet_event).getVisibility());
        assertEquals("R1 C2", text(quinte, R.id.header_title));
        assertEquals(View.VISIBLE, quinte.findViewById(R.id.race_bet_event).getVisibility());
        assertEquals(R.drawable.ic_quinte_plus, shadowOf(((android.widget.ImageView) quinte.findViewById(R.id.race_bet_event)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void headlineNamesTheDayOfAProgrammeStillToCome() throws Exception {
        // One day later, so the programme's date is not today.
        long tomorrow = mNow + 24 * 60 * MINUTE;
        serve(PROGRAMME_ACTIF, programme(tomorrow, meeting(1, tomorrow, "PAU", race(1, 1, tomorrow, "PROGRAMMEE", "PLAT", "", "null"))));
        mHome = startHome();

        String day = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.FRANCE).format(new Date(tomorrow));
        idleUntil(() -> list().getAdapter() != null);
        // For a day other than today, the headline is "Courses du " plus the full French date
        // rather than the today_races string.
        assertEquals("Courses du " + day, text(mHome.get().getWindow().getDecorView(), R.id.today_races_headline));
    }

    @Test
    public void refreshReloadsAndAFailedLoadShowsTheToastUnlessSilent() throws Exception {
        // The same race text goes into both programmes, so the reload adds exactly one race.
        String race = race(1, 1, mNow + 60 * MINUTE, "PROGRAMMEE", "PLAT", "", "null");
        serve(PROGRAMME_ACTIF, programme(mNow, meeting(1, mNow, "PAU", race)));
        mHome = startHome();
        idleUntil(() -> list().getAdapter() != null);
        View update = mHome.get().findViewById(R.id.update_btn);
        View progress = mHome.get().findViewById(R.id.progress_bar);

        serve(PROGRAMME_ACTIF, programme(mNow, meeting(1, mNow, "PAU", race, race(1, 2, mNow + 90 * MINUTE, "PROGRAMMEE", "PLAT", "", "null"))));
        // The swap to the progress bar happens during the click itself, before any idling, so both
        // checks run while the load is still pending.
        update.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, update.getVisibility());
        idleUntil(() -> update.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());
        // The adapter count includes the spacer header and the footer: two races plus those two
        // rows gives 4, minus 2.
        assertEquals(2, list().getAdapter().getCount() - 2);
        assertNull(ShadowToast.getLatestToast());

        // With the registered answers cleared the load fails, and the test expects the
        // data_not_available toast.
        servers().clear();
        update.performClick();
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(mHome.get().getString(R.string.data_not_available), ShadowToast.getTextOfLatestToast());

        // An answer with no programme also counts as a failed load: the toast count rises to 2 and
        // the list keeps its two races.
        serve(PROGRAMME_ACTIF, "{}");
        update.performClick();
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(2, list().getAdapter().getCount() - 2);

        // A HOME real-time event starts a reload (the button hides at once) against the same "{}"
        // answer, yet the toast count stays 2, so this path loads without a toast.
        TurfApplication.BUS.post(new RealTimeUpdateEvent(RealTimeUpdateEvent.HOME));
        assertEquals(View.GONE, update.getVisibility());
        idleUntil(() -> update.getVisibility() == View.VISIBLE);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void raceWithinAQuarterHourCountsDownEverySecondUntilPaused() throws Exception {
        // Ten minutes ahead puts the race inside the quarter hour that shows a countdown instead
        // of a clock time.
        serve(PROGRAMME_ACTIF, programme(mNow, meeting(1, mNow, "PAU", race(1, 1, mNow + 10 * MINUTE, "PROGRAMMEE", "PLAT", "", "null"))));
        mHome = startHome();
        idleUntil(() -> list().getAdapter() != null);
        String first = text(row(0), R.id.departure_time);
        // Some seconds pass between mNow and the first bind, so the text may read 10:00 or 09:5x.
        assertTrue(first, first.matches("Départ dans (09:5\\d|10:00) min"));

        idleUntil(() -> {
            // Each try moves the looper clock on by 100 ms until the text changes, which proves it
            // ticks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !text(row(0), R.id.departure_time).equals(first);
        });
        mHome.pause();
        // a row update already handed to the main thread still runs
        Thread.sleep(100);
        // Runs that pending update, so paused records the last text written before the pause took
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        String paused = text(row(0), R.id.departure_time);
        // The real sleep and the 2 s of looper time each exceed a tick, so a timer on either clock
        // would have changed the text by now.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(paused, text(row(0), R.id.departure_time));
        // Brings the activity back to resumed, so that tearDown's pause, stop and destroy follow a
        // valid lifecycle.
        mHome.resume();
    }

    @Test
    public void relaunchFromTheLauncherWhileNotTaskRootFinishes() {
        ActivityController<HomeActivity> second = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Not being task root means the activity opens on top of a task that already exists;
        // create alone must then finish it.
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
    }

    @Test
    public void resumeAndPauseTellComScoreOfTheForeground() throws Exception {
        serve(PROGRAMME_ACTIF, programme(mNow, meeting(1, mNow, "PAU")));
        mHome = startHome();
        // Counts are cumulative over the test, so entering the foreground reads 1 after start and
        // 2 after the resume.
        idleUntil(() -> comScoreLogs("onEnterForeground") == 1);
        mHome.pause();
        idleUntil(() -> comScoreLogs("onExitForeground") == 1);
        mHome.resume();
        idleUntil(() -> comScoreLogs("onEnterForeground") == 2);
    }

    private static long comScoreLogs(String message) {
        // Keeps the lines under that log tag whose message contains the text and counts them; the
        // log is never cleared inside a test.
        return ShadowLog.getLogsForTag("comScore").stream().filter(log -> log.msg.contains(message)).count();
    }

    @Test
    public void tappingARowOpensTheLandingPageWithItsTrackingHit() throws Exception {
        serve(PROGRAMME_ACTIF, programme(mNow, meeting(1, mNow, "PAU", race(1, 1, mNow + 60 * MINUTE, "PROGRAMMEE", "PLAT", "", "null"))));
        mHome = startHome();
        idleUntil(() -> list().getAdapter() != null);
        View row = row(0);
        // Clicks with the row's list position, header included, and an id of 0.
        list().performItemClick(row, list().getPositionForView(row), 0);

        Intent opened = shadowOf(mHome.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.mobile-app.example/app-android-hippique.html", opened.getDataString());
        // The tap also logs a tracking hit with this name.
        idleUntil(() -> comScoreLogs("name=home.clic.hors_banniere") == 1);
    }
}
