/*
 * Schedules countdown refreshes for the upcoming races of the adapter's schedule. It runs on the
 * looper it is given, while an updater handler on the main looper rebinds the race status of
 * visible rows. A CHECK_COUNTDOWN message computes a wake-up 15 minutes before the next race. The
 * resulting UPDATE_VIEWS message refreshes the visible rows and reposts itself each second while a
 * visible race is running soon; otherwise it falls back to the next 15-minute wake-up. start, stop
 * and recomputeCountDown control the cycle through mStopped and the queued messages.
 */
package fr.obteto.turf.ui.home.schedule;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import fr.obteto.turf.core.misc.Time;
import fr.obteto.turf.model.Race;
import fr.obteto.turf.model.RaceStatus;
import fr.obteto.turf.model.Schedule;

public class ActiveScheduleCountdownHandler extends Handler {

    public static final int CHECK_COUNTDOWN = 0x01;
    public static final int UPDATE_VIEWS = 0x02;
    public static final int TICK = 1000;

    private ActiveScheduleAdapter mActiveScheduleAdapter;
    private boolean mStopped;
    private ListView mRaceListView;
    /**
     * Gets the position in arg1 and the row view in obj. On the main thread it re-reads the race
     * from the adapter at that position before rebinding.
     */
    private Handler mUpdater = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            updateCountDown((ActiveScheduleItemView) msg.obj, mActiveScheduleAdapter.getItem(msg.arg1));
        }
    };

    public ActiveScheduleCountdownHandler(final ActiveScheduleAdapter activeScheduleAdapter,
                                          final ListView raceListView, final Looper looper) {
        super(looper);
        mActiveScheduleAdapter = activeScheduleAdapter;
        mRaceListView = raceListView;
    }

    /**
     * Lets a caller supply its own updater handler in place of the main-looper one.
     */
    ActiveScheduleCountdownHandler(final ActiveScheduleAdapter activeScheduleAdapter,
                                   final ListView raceListView, final Looper looper,
                                   final Handler updater) {
        super(looper);
        mActiveScheduleAdapter = activeScheduleAdapter;
        mRaceListView = raceListView;
        mUpdater = updater;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case CHECK_COUNTDOWN:
                computeNextCountdownDelay();
                break;
            case UPDATE_VIEWS:
                updateViews(msg);
                break;
        }
    }

    void computeNextCountdownDelay() {
        final Schedule currentSchedule;
        final int nextRunningRacePosition;
        final Message updateAdapterViewsMsg;
        final Race race;

        currentSchedule = mActiveScheduleAdapter.getData();
        nextRunningRacePosition = currentSchedule.getNextRunningRacePosition();
        // INVALID_RACE_POSITION means no race is left to run. Nothing is scheduled, and the cycle
        // stays idle until start() is called again.
        if (nextRunningRacePosition != Schedule.INVALID_RACE_POSITION) {
            long gapToNextRace;

            race = currentSchedule.getRaceSortByDateAt(nextRunningRacePosition);
            // Wake up 15 minutes before the departure
            gapToNextRace = race.getDepartureTime()
                    - System.currentTimeMillis()
                    - Time.QUARTER_HOUR_MILLIS;
            updateAdapterViewsMsg = Message.obtain(this, UPDATE_VIEWS, nextRunningRacePosition, 0);

            if (!mStopped) {
                // A departure less than 15 minutes away gives a zero or negative gap, so the views
                // are checked after one TICK instead. With departure at 12:30 and now 12:00, the
                // delay is 900000 ms.
                if (gapToNextRace <= 0) {
                    gapToNextRace = TICK;
                }
                sendMessageDelayed(updateAdapterViewsMsg, gapToNextRace);
            }
        }
    }

    void updateViews(final Message updateViewsMsg) {
        final int nextRunningPosition;
        Race race;
        final Schedule currentSchedule;

        if (mActiveScheduleAdapter == null || mActiveScheduleAdapter.isEmpty()) {
            return;
        }

        nextRunningPosition = updateViewsMsg.arg1;
        int firstUpdateRacePosition = Schedule.INVALID_RACE_POSITION;
        int i;
        int firstVisible = mRaceListView.getFirstVisiblePosition();
        int lastVisible = mRaceListView.getLastVisiblePosition();

        currentSchedule = mActiveScheduleAdapter.getData();
        // The walk starts at the next running race and stops at the first position that is past
        // the list end or outside the visible range, so only on-screen rows are touched.
        for (i = nextRunningPosition; i < mActiveScheduleAdapter.getCount() && i >=
                firstVisible && i <= lastVisible; ++i) {
            View itemView;
            final RaceStatus raceStatus;

            race = currentSchedule.getRaceSortByDateAt(i);
            raceStatus = race.getStatus();
            if (raceStatus == RaceStatus.START_IMMINENT || raceStatus == RaceStatus.RUNNING_SOON) {
                // Converts the schedule position to a child index relative to the first visible
                // row, shifted by the header count. The instanceof check skips any child that is
                // not a race row.
                itemView = mRaceListView.getChildAt(i - firstVisible + mRaceListView
                        .getHeaderViewsCount());
                if (itemView instanceof ActiveScheduleItemView) {
                    mUpdater.sendMessage(Message.obtain(mUpdater, UPDATE_VIEWS, i, -1, itemView));
                    // Only a running-soon race keeps the per-second ticking going. Imminent rows
                    // are refreshed but do not by themselves schedule another tick.
                    if (firstUpdateRacePosition == Schedule.INVALID_RACE_POSITION && raceStatus == RaceStatus.RUNNING_SOON) {
                        firstUpdateRacePosition = i;
                    }
                }
            }
        }

        if (!mStopped) {
            sendNextMessage(firstUpdateRacePosition);
        }
    }

    private void updateCountDown(final ActiveScheduleItemView view, final Race race) {
        view.bindRaceStatus(race);
    }

    void sendNextMessage(final int nextRunningRacePosition) {
        final Message message;
        final long currentTime;

        if (nextRunningRacePosition == Schedule.INVALID_RACE_POSITION) {
            // No visible race is running soon: wait until the next one is 15 minutes from departure.
            computeNextCountdownDelay();
        } else {
            message = Message.obtain(this, UPDATE_VIEWS, nextRunningRacePosition, 0);
            currentTime = System.currentTimeMillis();
            // Aligns the next refresh to the next whole second: at 12:00:00.350 the delay is 1000
            // - 350 = 650 ms.
            sendMessageDelayed(message, (currentTime / TICK * TICK) + TICK - currentTime);
        }
    }

    public void start() {
        mStopped = false;
        sendEmptyMessage(CHECK_COUNTDOWN);
    }

    public void stop() {
        mStopped = true;
        // Clears only this handler's pending messages; rows already posted to mUpdater are still
        // rebound.
        this.removeMessages(CHECK_COUNTDOWN);
        this.removeMessages(UPDATE_VIEWS);
    }

    public void recomputeCountDown() {
        stop();
        start();
    }

    public void setActiveScheduleAdapter(final ActiveScheduleAdapter activeScheduleAdapter) {
        mActiveScheduleAdapter = activeScheduleAdapter;
    }
}
