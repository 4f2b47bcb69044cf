/*
 * Gives the tests one shared set of local servers, on the ports of the build's configured URLs,
 * plus helpers that pump the main looper, launch the home activity, read text views and build the
 * JSON bodies of the web services. servers() must be called before serve(), since serve writes
 * through the static field that servers() fills. Each call to servers() empties the served content
 * and clears the sticky events on the application bus, so every test starts from the same state.
 */
package fr.obteto.turf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import fr.obteto.turf.ui.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stubs.StubServers;

/**
 * The stand-in servers on BuildConfig's addresses (one per Robolectric sandbox, emptied for each
 * test, with the bus's sticky events), JSON of the web services, and main-looper helpers.
 */
public final class TestSupport {

    public static final long MINUTE = 60 * 1000L;
    public static final String PROGRAMME_ACTIF = "/programme/actif";

    private static StubServers sServers;

    /**
     * Starts the servers only on the first call and reuses them afterwards. The first port
     * argument is null and the other two come from the two configured URLs. Synchronized so that
     * concurrent callers share a single instance.
     */
    public static synchronized StubServers servers() throws Exception {
        if (sServers == null) {
            sServers = new StubServers(null, URI.create(BuildConfig.DRUPAL_URL).getPort(), URI.create(BuildConfig.ALERTING_WS_URL).getPort());
            sServers.start();
        }
        sServers.clear();
        TurfApplication.BUS.removeAllStickyEvents();
        return sServers;
    }

    public static void serve(String path, String json) throws Exception {
        sServers.put(path, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, within 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a condition met on the last pass
            // still succeeds. A failed assertion ends the wait as a test failure.
            assertTrue("condition not met in time", System.currentTimeMillis() < deadline);
            // The short sleep lets work on other threads progress before the looper is idled
            // again.
            Thread.sleep(10);
        }
    }

    /** HomeActivity as the launcher starts it, up to visible. */
    public static ActivityController<HomeActivity> startHome() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, launch).create().start().resume().visible();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Builds one race object. numExterne repeats the order and libelleCourt becomes "PRIX
     * meeting-order", so race(1, 2, ...) gives "PRIX 1-2". bets is spliced inside square brackets
     * and finishOrder is inserted raw, so callers pass "" for no bets and "null" or a JSON array
     * for the order.
     */
    public static String race(int meeting, int order, long departure, String status, String style, String bets, String finishOrder) {
        return String.format("{\"heureDepart\":%d,\"numReunion\":%d,\"numOrdre\":%d,\"numExterne\":%d,\"libelleCourt\":\"PRIX %d-%d\","
                + "\"statut\":\"%s\",\"discipline\":\"%s\",\"distance\":2100,\"nombreDeclaresPartants\":12,\"paris\":[%s],\"ordreArrivee\":%s}",
                departure, meeting, order, order, meeting, order, status, style, bets, finishOrder);
    }

    public static String bet(String code) {
        return "{\"codePari\":\"" + code + "\",\"enVente\":true}";
    }

    /**
     * The races are joined with commas into the courses array, so passing no races gives an empty
     * array.
     */
    public static String meeting(int number, long date, String track, String... races) {
        return String.format("{\"numOfficiel\":%d,\"numExterne\":%d,\"dateReunion\":%d,\"hippodrome\":{\"libelleCourt\":\"%s\"},\"courses\":[%s]}",
                number, number, date, track, String.join(",", races));
    }

    public static String programme(long date, String... meetings) {
        return String.format("{\"programme\":{\"date\":%d,\"reunions\":[%s]}}", date, String.join(",", meetings));
    }

    public static String moneyBox(long amount, long date, String status) {
        return String.format("{\"montant\":%d,\"numeroPlus\":\"0042\",\"date\":%d,\"statut\":\"%s\"}", amount, date, status);
    }

    public static final String QUINTE_HIGHLIGHTS = "[{\"typeDeMiseEnAvant\":\"quinte\",\"ordre\":2,\"titre\":\"Quinté+\",\"url\":\"http://x/\"}]";
}
