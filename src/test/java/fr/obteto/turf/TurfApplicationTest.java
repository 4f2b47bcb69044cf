/*
 * Checks the application's startup work under Robolectric: the first service it starts, the label
 * and view it logs for tracking, and a highlights request answered by the local server through
 * TurfApplication.drupalApi. It also checks that a Timber error carrying a throwable reaches the
 * log tag the assertion reads.
 */
package fr.obteto.turf;

import static fr.obteto.turf.TestSupport.QUINTE_HIGHLIGHTS;
import static fr.obteto.turf.TestSupport.idleUntil;
import static fr.obteto.turf.TestSupport.serve;
import static fr.obteto.turf.TestSupport.servers;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import fr.obteto.turf.model.highlights.Highlight;
import fr.obteto.turf.model.highlights.HighlightKind;
import fr.obteto.turf.service.HighlightIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class TurfApplicationTest {

    /**
     * Matches the message exactly, so any change in the wording of a logged line fails the test.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void startBuildsTheClientsStartsTheHighlightsServiceAndRecordsTheStartView() throws Exception {
        // getNextStartedService consumes a queued start, so this check comes before anything else
        // reads that queue.
        assertEquals(HighlightIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        idleUntil(() -> logged("comScore", "setLabel ns_site=YOUR_COMSCORE_SITE") && logged("comScore", "view {name=start, category=non_identifie}"));

        // Called only after the startup checks. It clears the bus's sticky events and must come
        // before serve(), which needs the servers to exist.
        servers();
        serve("/ws/turf/mises_en_avant/android-smartphone/", QUINTE_HIGHLIGHTS);
        AtomicReference<Highlight[]> highlights = new AtomicReference<>();
        TurfApplication.drupalApi.getHighlights(new Callback<Highlight[]>() {
            @Override
            public void success(Highlight[] result, Response response) {
                highlights.set(result);
            }

            @Override
            public void failure(RetrofitError error) {
                // Rethrowing keeps a failed request from passing silently while highlights stays
                // null.
                throw error;
            }
        });
        idleUntil(() -> highlights.get() != null);
        assertEquals(HighlightKind.QUINTE, highlights.get()[0].getKind());
        assertEquals(2, highlights.get()[0].getOrder());
    }

    @Test
    public void errorWithAThrowableReachesCrashlytics() {
        IllegalStateException crash = new IllegalStateException("boom");
        // The format arguments only fill the message. The assertion looks at the throwable
        // attached to the "logException" entry, which must be this same instance.
        Timber.e(crash, "failed %s", "load");
        assertEquals(crash, ShadowLog.getLogsForTag("Crashlytics").stream().filter(log -> log.msg.equals("logException"))
                .findFirst().get().throwable);
    }
}
