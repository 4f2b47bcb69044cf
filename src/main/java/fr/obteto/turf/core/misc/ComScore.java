package fr.obteto.turf.core.misc;

import android.content.Context;

import com.comscore.analytics.comScore;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Trackers for the Comscore view.
 */
public class ComScore {

    public static final String NOT_IDENTIFIED = "non_identifie";
    public static final String APPLICATION_SITE = "YOUR_COMSCORE_SITE";

    // Keys
    public static final String KEY_NAME = "name";
    public static final String KEY_SITE = "ns_site";
    public static final String KEY_CATEGORY = "category";

    // An executor for comScore tasks, off the main thread, one at a time in call order
    private static final Executor POOL = new ThreadPoolExecutor(1, 1, 20000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Configures the comScore library with the app context and site label. Application.onCreate
     * calls it before the first hit.
     */
    public static void init(Context applicationContext) {
        comScore.setAppContext(applicationContext);
        comScore.setLabel(KEY_SITE, APPLICATION_SITE);
        // Lets the library start its own session tracking.
        comScore.setAutoStartEnabled(true);
    }

    /**
     * Category is always NOT_IDENTIFIED, and only the name varies.
     */
    public static void hit(String tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_CATEGORY, NOT_IDENTIFIED);
        params.put(KEY_NAME, tag);

        hit(params);
    }

    public static void onEnterForeground() {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on POOL. Any exception is logged at debug level and never reaches the
                    // caller.
                    comScore.onEnterForeground();
                } catch (Exception e) {
                    Timber.d(e, "Exception on enter foreground");
                }
            }
        });
    }

    public static void onExitForeground() {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Queued behind earlier tasks on the same single-thread pool, so it runs after
                    // the enter call before it.
                    comScore.onExitForeground();
                } catch (Exception e) {
                    Timber.d(e, "Exception on exit foreground");
                }
            }
        });
    }

    private static void hit(final HashMap<String, String> params) {
        // POOL has one fixed thread and an unbounded queue, so tasks are never rejected. They run
        // one at a time, in call order.
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                // A 50 ms pause before every view. An interrupt lands in the catch and that view
                // is dropped.
                try {
                    // Wait for a small interval before sending view
                    Thread.sleep(50);
                    comScore.view(params);
                } catch (Exception e) {
                    Timber.d(e, "Error sending comscore view");
                }
            }
        });
    }
}
