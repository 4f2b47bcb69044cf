/*
 * Shows the home screen: a French date in a custom action bar, a highlights pager, and the active
 * race schedule with countdowns. Each onStart creates a countdown HandlerThread, reloads the
 * schedule, registers on the application bus and starts RealTimeService; onStop undoes all of
 * these. reloadData marks a request as pending so that real-time update events arriving meanwhile
 * start no second request, and a silent reload suppresses the failure toast. The schedule callback
 * creates the adapter and countdown handler the first time and refreshes them afterwards, and sets
 * a headline from the first race's departure date.
 */
package fr.obteto.turf.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;

import fr.obteto.turf.R;
import fr.obteto.turf.TurfApplication;
import fr.obteto.turf.bus.highlight.HighlightsRaceInfoUpdatedEvent;
import fr.obteto.turf.bus.realtime.RealTimeUpdateEvent;
import fr.obteto.turf.core.misc.ComScore;
import fr.obteto.turf.core.misc.Compatibility;
import fr.obteto.turf.model.ActiveSchedule;
import fr.obteto.turf.model.Race;
import fr.obteto.turf.model.Schedule;
import fr.obteto.turf.model.highlights.HighlightRaceInfo;
import fr.obteto.turf.service.HighlightIntentService;
import fr.obteto.turf.service.RealTimeService;
import fr.obteto.turf.ui.home.highlights.HighlightsPagerAdapter;
import fr.obteto.turf.ui.home.schedule.ActiveScheduleAdapter;
import fr.obteto.turf.ui.home.schedule.ActiveScheduleCountdownHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends ActionBarActivity {

    private static final String TAG = "HomeActivity";

    /**
     * Full French weekday and month names. The short pattern abbreviates both and is used when the
     * full text wraps.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.FRANCE);
    private static final SimpleDateFormat DATE_SHORT_FORMAT = new SimpleDateFormat("EEE d MMM yyyy", Locale.FRANCE);

    private TextView mActionBarDate;

    private ActiveScheduleCountdownHandler mCountDownHandler;
    /**
     * Thread dedicated to the countdowns
     */
    private Looper mCountDownLooper;

    @InjectView(R.id.home_main_container) HomeView mHomeView;

    /**
     * True from the start of reloadData until its callback runs. While it is true, real-time
     * events start no new request.
     */
    private boolean mPendingReload;
    /**
     * Read when the response arrives, so it reflects the latest reloadData call rather than the
     * one that sent the request.
     */
    private boolean mSilentRequest;

    private ViewTreeObserver.OnGlobalLayoutListener mDateGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // When the full date wraps onto a second line after layout, the shorter form replaces
            // it.
            if (mActionBarDate.getLineCount() > 1) {
                mActionBarDate.setText(DATE_SHORT_FORMAT.format(new Date()));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);

        setContentView(R.layout.home_activity);
        // Has to follow setContentView, since injection looks up home_main_container in the
        // inflated layout.
        ButterKnife.inject(this);

        initActionBar();

        /*
         * When launched from the launcher while not being the task root,
         * finish so that the existing task is brought back instead.
         */
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();

            // Matches both the launcher's intent and the one built for RealTimeService's
            // notification, which carry this category and action.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                Log.w(TAG, "Main Activity is not the root. Finishing Main Activity instead of launching.");
                finish();
                // Calling finish inside onCreate sends the activity straight to onDestroy, so
                // onStart's thread, bus registration and service start never happen for this
                // instance.
                return;
            }
        }

        mHomeView.getRefreshView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A user-triggered reload is not silent, so a failure shows a toast.
                reloadData(false);
            }
        });

        // Starts from the last highlights posted, or empty until a successful
        // HighlightsRaceInfoUpdatedEvent arrives.
        HighlightsRaceInfoUpdatedEvent lastHighlights = TurfApplication.BUS.getStickyEvent(HighlightsRaceInfoUpdatedEvent.class);
        mHomeView.setHighLightsAdapter(new HighlightsPagerAdapter(getSupportFragmentManager(),
                lastHighlights != null && lastHighlights.success ? lastHighlights.getResult() : new HighlightRaceInfo[0]));

        ComScore.hit("home.accueil");
    }

    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.action_bar_pmu);

            // Taken from the custom view just set. It stays null when there is no action bar,
            // which updateActionBarDate checks.
            mActionBarDate = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.actionbarDate);

            updateActionBarDate();
        }
    }

    private void updateActionBarDate() {
        if (mActionBarDate != null) {
            // Every update starts again from the full form, so a wider bar can show the long date
            // again.
            mActionBarDate.setText(Compatibility.upperCaseFirstLetter(DATE_FORMAT.format(new Date())));

            // Removing before adding keeps repeated onResume calls from registering the listener
            // more than once.
            mActionBarDate.getViewTreeObserver().removeGlobalOnLayoutListener(mDateGlobalLayoutListener);
            mActionBarDate.getViewTreeObserver().addOnGlobalLayoutListener(mDateGlobalLayoutListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Prepare the scheduling thread:
        HandlerThread countDownThread = new HandlerThread("CountDown");
        countDownThread.start();
        // A new thread is made on each onStart because onStop quits the looper, and a quit looper
        // cannot run again.
        mCountDownLooper = countDownThread.getLooper();

        ActiveScheduleAdapter activeScheduleAdapter = mHomeView.getActiveScheduleAdapter();
        if (activeScheduleAdapter != null) {
            // When an adapter survives from an earlier start, the countdown handler is rebuilt on
            // the new looper and started in onResume. Otherwise creation waits for the first
            // schedule response.
            mCountDownHandler = new ActiveScheduleCountdownHandler(activeScheduleAdapter, mHomeView.getRaceListView(), mCountDownLooper);
        }

        reloadData(false);

        TurfApplication.BUS.register(this);

        // Called on every onStart; if the service is already running, it gets another start
        // request rather than a second instance.
        startService(new Intent(this, RealTimeService.class));
    }

    void reloadData(boolean silentRequest) {
        mPendingReload = true;
        mSilentRequest = silentRequest;
        mHomeView.startProgressView();

        /* request highlights */
        if (TurfApplication.highlights == null) {
            Intent intent = new Intent(this, HighlightIntentService.class);
            startService(intent);
        }
        TurfApplication.turfInfoApi.getActiveSchedule(new retrofit.Callback<ActiveSchedule>() {
            @Override
            public void success(ActiveSchedule activeSchedule, Response response) {
                // Cleared first, so every path out of this callback, including the early return,
                // lets real-time events reload again.
                mPendingReload = false;
                mHomeView.stopProgressView();
                // Runs even when the schedule is null, which falls back to the generic today
                // headline.
                updateRacesHeadline(activeSchedule);
                Schedule schedule = activeSchedule.getSchedule();
                boolean shouldAnimateListView = false;
                if (schedule == null) {
                    if (!mSilentRequest) {
                        Toast.makeText(HomeActivity.this, R.string.data_not_available, Toast.LENGTH_LONG).show();
                    }
                    // Leaves the previous list and countdowns as they were.
                    return;
                } else {

                    ActiveScheduleAdapter activeScheduleAdapter = mHomeView.getActiveScheduleAdapter();
                    if (activeScheduleAdapter != null) {
                        activeScheduleAdapter.switchData(schedule);
                    } else {
                        activeScheduleAdapter = new ActiveScheduleAdapter(HomeActivity.this, R.layout.home_active_schedule_item_view, schedule);
                        mHomeView.setActiveScheduleAdapter(activeScheduleAdapter);
                        // Only a newly created adapter animates the list; later reloads swap the
                        // data in place.
                        shouldAnimateListView = true;
                    }

                    // The first schedule for this activity creates and starts the countdown on the
                    // current looper. Later ones point the existing handler at the adapter and
                    // recompute.
                    if (mCountDownHandler == null) {
                        mCountDownHandler = new ActiveScheduleCountdownHandler(activeScheduleAdapter,
                                mHomeView.getRaceListView(), mCountDownLooper);
                        mCountDownHandler.start();
                    }
                    else {
                        mCountDownHandler.setActiveScheduleAdapter(activeScheduleAdapter);
                        mCountDownHandler.recomputeCountDown();
                    }

                    if (shouldAnimateListView) {
                        mHomeView.animateRaceList();
                    }

                    mHomeView.showRaceList();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mPendingReload = false;
                mHomeView.stopProgressView();
                if (!mSilentRequest) {
                    Toast.makeText(HomeActivity.this, R.string.data_not_available, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateActionBarDate();
        if (mCountDownHandler != null) {
            // Countdowns run only while the activity is resumed; onPause stops them.
            mCountDownHandler.start();
        }
        ComScore.onEnterForeground();
    }

    @Override
    protected void onPause() {
        if (mCountDownHandler != null) {
            mCountDownHandler.stop();
        }
        ComScore.onExitForeground();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Unregister the EventBus / Communication Bus
        TurfApplication.BUS.unregister(this);
        // Stop the scheduling Thread:
        mCountDownLooper.quit();

        // Asks the service to stop, pairing with the startService call in onStart.
        stopService(new Intent(this, RealTimeService.class));

        super.onStop();
    }

    private void updateRacesHeadline(ActiveSchedule activeSchedule) {
        // Starts as null; it ends up non-null only if the first race's date should appear in the
        // headline.
        Date firstRaceFuture = null;
        Date today = new Date();

        if (activeSchedule != null) {
            Schedule schedule = activeSchedule.getSchedule();
            if (schedule != null) {
                // Uses the first race of the date-sorted list.
                ArrayList<Race> races = schedule.getRacesSortByDate();
                if (races != null && races.size() > 0) {
                    Race race = races.get(0);
                    firstRaceFuture = race.getDepartureDate();
                }
            }
        }
        // For example, a first race today checked at 03:00 keeps its date, and the same race
        // checked at 14:00 reaches the last branch and gives the generic text. A race on a later
        // day keeps its date.
        if (firstRaceFuture != null) {
            boolean sameDay = Compatibility.isSameDay(firstRaceFuture, today);
            if (sameDay && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 5) {
                // 00h00 to 04h59 are considered to be ascribed to the previous day
            } else if (!sameDay && firstRaceFuture.after(today)) {
                // Not the same day, but the first race is in the future.
            } else {
                // sameDay after 05h00 or in the past
                firstRaceFuture = null;
            }
        }

        // races_headline receives the full formatted date as its argument.
        String headline = (firstRaceFuture == null) ? getString(R.string.today_races) :
                getString(R.string.races_headline, DATE_FORMAT.format(firstRaceFuture));
        mHomeView.updateHeadline(headline);
    }

    /**
     * Real-time updates start a silent reload, skipped while one is pending, so a burst of events
     * during a request causes no extra requests.
     */
    public void onEventMainThread(RealTimeUpdateEvent realTimeUpdateEvent) {
        if (!mPendingReload) {
            reloadData(true);
        }
    }

    public void onEventMainThread(HighlightsRaceInfoUpdatedEvent highlightsRaceInfoUpdatedEvent) {
        // A failed update keeps the pager as it is.
        if (highlightsRaceInfoUpdatedEvent.success) {
            mHomeView.setHighLightsAdapter(new HighlightsPagerAdapter(getSupportFragmentManager(), highlightsRaceInfoUpdatedEvent.getResult()));
        }
    }
}
