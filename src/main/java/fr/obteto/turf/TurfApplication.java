/*
 * Sets up process-wide shared state when the app starts: a logging tree that forwards errors to
 * Crashlytics, two Retrofit clients for the TurfInfo and Drupal endpoints, and the highlight fetch
 * service, then starts ComScore tracking. The static API fields stay null until onCreate has run,
 * so code reading turfInfoApi or drupalApi must run after that.
 */
package fr.obteto.turf;

import android.app.Application;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import fr.obteto.turf.api.DrupalApi;
import fr.obteto.turf.api.TurfInfoApi;
import fr.obteto.turf.core.misc.ComScore;
import fr.obteto.turf.core.misc.JacksonConverter;
import fr.obteto.turf.core.network.RequestInterceptor;
import fr.obteto.turf.model.highlights.Highlight;
import fr.obteto.turf.service.HighlightIntentService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

import timber.log.Timber;

/**
 * Kind of singleton of the application context...
 */
@SuppressWarnings("unused")
public class TurfApplication extends Application {

    /**
     * Default EventBus instance, exposed so every component posts to and subscribes on the same
     * bus.
     */
    public static final EventBus BUS = EventBus.getDefault();

    public static TurfInfoApi turfInfoApi;
    public static DrupalApi drupalApi;

    /**
     * Shared mutable list that starts empty and holds nothing until other code fills it.
     */
    public static List<Highlight> highlights = new ArrayList<>();

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("ddMMyyyy", Locale.FRANCE);

    static {
        DATE_FORMAT.getTimeZone().setRawOffset(1000 * 60 * 60);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.plant(new CrashReportingTree());

        // HTTP Client shared between services
        OkHttpClient okHttpClient = new OkHttpClient();
        // One OkClient wraps the single OkHttpClient and is given to both adapters below, so both
        // APIs share its connection pool.
        OkClient okClient = new OkClient(okHttpClient);

        // Both adapters parse responses with JacksonConverter and, through RequestInterceptor, ask
        // for JSON on every request.
        turfInfoApi = new RestAdapter.Builder().setEndpoint(BuildConfig.REST_API_BASE_URL)
                .setConverter(new JacksonConverter()).setClient(okClient).setRequestInterceptor(new RequestInterceptor()).build()
                .create(TurfInfoApi.class);
        drupalApi = new RestAdapter.Builder().setEndpoint(BuildConfig.DRUPAL_URL).setConverter(new JacksonConverter())
                .setClient(okClient).setRequestInterceptor(new RequestInterceptor()).build().create(DrupalApi.class);

        // Start the service for highlights fetch when created
        startService(new Intent(this, HighlightIntentService.class));

        // Init Comscore
        ComScore.init(getApplicationContext());
        // ComScore queues this view on its single background thread, so onCreate does not wait for
        // it.
        ComScore.hit("start");
    }

    /**
     * Acts only on error logs that carry a throwable: the message goes through the plain e
     * overload and the throwable is reported to Crashlytics.
     */
    private static class CrashReportingTree extends Timber.HollowTree {
        @Override
        public void e(Throwable t, String message, Object... args) {
            e(message, args);
            Crashlytics.logException(t);
        }
    }
}
