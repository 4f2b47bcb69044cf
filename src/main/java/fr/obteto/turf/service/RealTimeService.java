/*
 * Keeps a WebSocket to a build-configured URL open for as long as the service lives, turns binary
 * JSON frames into RealTimeUpdateEvent posts on the default EventBus, and shows one notification
 * that switches between a network-unavailable state and a network-available state. onCreate builds
 * the notification builders, starts a HandlerThread for delayed refreshes, connects, and registers
 * a connectivity receiver. Disconnects and errors show the unavailable notification and start a
 * RetryConnectionThread, which calls connect with growing pauses. A successful reconnection stops
 * that thread and, 5 seconds later, posts an ALL refresh event and shows the available
 * notification from the refresh thread. mServiceStopping is set in onDestroy so that the
 * disconnect caused by teardown does not start retries.
 */
package fr.obteto.turf.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;

import fr.obteto.turf.BuildConfig;
import fr.obteto.turf.R;
import fr.obteto.turf.bus.realtime.RealTimeUpdateEvent;
import fr.obteto.turf.core.socket.WebSocketClient;
import fr.obteto.turf.model.realtime.RealTimeMessage;
import fr.obteto.turf.ui.home.HomeActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

public class RealTimeService extends Service implements WebSocketClient.Listener {

    private static final String TAG = "RealTimeService";
    /**
     * Static, so every service instance shares one mapper rather than building one per message.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * The refresh handler only looks at this message code. onConnect removes pending REFRESH
     * messages before queuing a new one, so at most one delayed refresh is waiting at any time.
     */
    private static final int REFRESH = 1;
    /**
     * Both builders notify under this id, so each new state replaces the one shown, and onDestroy
     * cancels whichever is showing.
     */
    private static final int NOTIFICATION_ID = 1;

    private NotificationManager mNotificationManager;
    private Handler mRefreshHandler;
    private volatile Looper mRefreshLooper;

    private NotificationCompat.Builder mUnavailableNetworkNotifBuilder;
    private NotificationCompat.Builder mAvailableNetworkNotifBuilder;
    /**
     * Holds the builder last passed to notify. sendNotification compares against it by reference,
     * so repeated disconnects do not post the unavailable state again.
     */
    private NotificationCompat.Builder mLastDisplayedNotifBuilderRef;

    private RetryConnectionThread mRetryConnectionThread;

    /**
     * Set in onDestroy before disconnecting, so onDisconnect and onError ignore teardown instead
     * of notifying and retrying.
     */
    private boolean mServiceStopping;
    private WebSocketClient mWebSocketClient;

    /**
     * A plain Binder with no methods: binding only hands callers a handle, and onBind also asks
     * the client to connect.
     */
    IBinder mBinder = new Binder();

    EventBus mEventBus = EventBus.getDefault();

    /**
     * No refresh is scheduled on the first connection, only on reconnections.
     */
    private boolean mFirstConnection = true;

    /**
     * Registered in onCreate and unregistered in onDestroy. It restarts retrying when a network
     * comes back while the socket is down.
     */
    private BroadcastReceiver mConnectionStateReceiver = new ConnectivityStateReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        // Asks for a connection on every bind, in addition to the connect already made in
        // onCreate.
        mWebSocketClient.connect();
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mServiceStopping = false;

        // The builders and the refresh handler have to exist before connecting, because the client
        // callbacks below use both.
        prepareNotifications();
        prepareRefreshHandler();
        connectWebsocket();

        registerReceiver(mConnectionStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void prepareNotifications() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mUnavailableNetworkNotifBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_real_time_unavailable_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_real_time_notification))
                .setContentTitle(getString(R.string.realtime_unavailable_network_title))
                .setContentText(getString(R.string.realtime_unavailable_network_text));

        // Auto-cancel lets a tap dismiss the available notice. The unavailable notice has no
        // auto-cancel, so it stays until it is replaced or cancelled.
        mAvailableNetworkNotifBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_real_time_available_notification)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_real_time_notification))
                .setContentTitle(getString(R.string.realtime_available_network_title))
                .setContentText(getString(R.string.realtime_available_network_text));
    }

    private void prepareRefreshHandler() {
        HandlerThread handlerThread = new HandlerThread("realtime refresh handler");
        handlerThread.start();
        mRefreshLooper = handlerThread.getLooper();
        // Messages run on the HandlerThread, not the main thread, so the EventBus post and the
        // notify call below happen off the UI thread.
        mRefreshHandler = new Handler(mRefreshLooper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Send refresh event
                mEventBus.post(new RealTimeUpdateEvent(RealTimeUpdateEvent.ALL));

                // If the available notice is already the one shown, the reference check in
                // sendNotification skips it.
                sendNotification(mAvailableNetworkNotifBuilder);
            }
        };
    }

    private void connectWebsocket() {
        // The listener is this service, so all connection events arrive through the on* callbacks
        // below.
        mWebSocketClient = new WebSocketClient(URI.create(BuildConfig.ALERTING_WS_URL), this, null);
        // Connect.
        mWebSocketClient.connect();
    }

    private PendingIntent createNotificationPendingIntent() {
        Intent resultIntent = new Intent(this, HomeActivity.class);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setAction(Intent.ACTION_MAIN);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent. The launcher
        // category and MAIN action make HomeActivity's non-root check finish the new instance,
        // which brings the existing task forward.
        return PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Raised before anything is torn down, so any onDisconnect or onError caused by the steps
        // below is ignored.
        mServiceStopping = true;
        // Quitting the looper drops any pending REFRESH message and ends the refresh thread.
        mRefreshLooper.quit();
        stopRetryConnectionThread();

        if (mWebSocketClient != null) {
            mWebSocketClient.disconnect();
        }

        mNotificationManager.cancel(NOTIFICATION_ID);

        unregisterReceiver(mConnectionStateReceiver);
    }

    @Override
    public void onConnect() {
        Log.d(TAG, "Connected!");
        // Only raises the retry thread's stop flag. The thread exits at its next check, which can
        // be up to 32 s later if it is sleeping.
        stopRetryConnectionThread();

        // On a reconnection, any queued refresh is replaced by one due in 5000 ms. For example,
        // two reconnects 2 s apart give a single refresh 5 s after the second one.
        if (!mFirstConnection) {
            mRefreshHandler.removeMessages(REFRESH);
            mRefreshHandler.sendMessageDelayed(Message.obtain(mRefreshHandler, REFRESH), 5000);
        }

        mFirstConnection = false;
    }

    @Override
    public void onMessage(String message) {
        // Text frames are only logged; only binary frames produce events.
        Log.d(TAG, String.format("Got string message! %s", message));
    }

    @Override
    public void onMessage(byte[] data) {
        try {
            Timber.d("Got binary message! %s", new String(data, "UTF-8"));

            // The payload must be a JSON array of RealTimeMessage. A single object or malformed
            // JSON ends up in the catches below, and nothing is posted.
            RealTimeMessage[] realTimeMessages = OBJECT_MAPPER.readValue(data, RealTimeMessage[].class);
            // Collected into a set, so events that RealTimeUpdateEvent treats as equal are posted
            // once per frame.
            Set<RealTimeUpdateEvent> eventsToPost = generateUpdateEventsToPost(realTimeMessages);

            for (RealTimeUpdateEvent realTimeUpdateEvent : eventsToPost) {
                mEventBus.post(realTimeUpdateEvent);
            }

        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch only satisfies the
            // checked exception.
            Timber.d("Error while converting message: ", e);
        } catch (JsonMappingException e) {
            // JsonMappingException and JsonParseException are caught before IOException, which
            // both extend, so each gets its own log line. Every failure is logged and the frame is
            // dropped.
            Timber.d(e,"Mapping error: ", e);
        } catch (JsonParseException e) {
            Timber.d("Invalid json: ", e);
        } catch (IOException e) {
            Timber.d("I/O error: ", e);
        }
    }

    /**
     * MEETING, RACE and FINAL_YIELDS each add a HOME event. Other known types and unmatched
     * strings add nothing, and an empty array gives an empty set.
     */
    private Set<RealTimeUpdateEvent> generateUpdateEventsToPost(RealTimeMessage[] realTimeMessages) {
        Set<RealTimeUpdateEvent> eventsToPost = new HashSet<>();

        for (RealTimeMessage realTimeMessage : realTimeMessages) {
            switch (MessageType.fromWs(realTimeMessage.type)) {
                case MEETING:
                case RACE:
                case FINAL_YIELDS:
                    eventsToPost.add(new RealTimeUpdateEvent(RealTimeUpdateEvent.HOME));
                    break;
            }
        }

        return eventsToPost;
    }

    @Override
    public void onDisconnect(int code, String reason) {
        if (!mServiceStopping) {
            Log.d(TAG, String.format("Disconnected! Code: %d Reason: %s", code, reason));
            // A refresh still pending from the last connection would run while offline.
            mRefreshHandler.removeMessages(REFRESH);
            // Shows the outage while the retry thread works. A second disconnect in a row reposts
            // nothing.
            sendNotification(mUnavailableNetworkNotifBuilder);
            // Does nothing if a retry thread is already alive, so repeated failures never stack
            // threads.
            startRetryConnectionThread();
            // A connection lost before ever succeeding still counts, so the next onConnect
            // schedules a refresh.
            mFirstConnection = false;
        }
    }

    private void sendNotification(NotificationCompat.Builder builder) {

        if (builder != mLastDisplayedNotifBuilderRef) {
            // The PendingIntent is attached just before building, so each posted notification
            // opens HomeActivity.
            builder.setContentIntent(createNotificationPendingIntent());
            mNotificationManager.notify(NOTIFICATION_ID, builder.build());
            mLastDisplayedNotifBuilderRef = builder;
        }
    }

    @Override
    public void onError(Exception error) {
        if (!mServiceStopping) {
            Log.e(TAG, "Error!", error);

            // Drops the failed connection before the retry thread starts calling connect again.
            mWebSocketClient.disconnect();

            sendNotification(mUnavailableNetworkNotifBuilder);
            startRetryConnectionThread();
            mFirstConnection = false;
        }
    }

    private void startRetryConnectionThread() {
        // A missing or finished thread is replaced with a new one, since a Java Thread cannot be
        // started twice.
        if (mRetryConnectionThread == null || !mRetryConnectionThread.isAlive()) {
            mRetryConnectionThread = new RetryConnectionThread();
            mRetryConnectionThread.start();
        }
    }

    private void stopRetryConnectionThread() {
        if (mRetryConnectionThread != null && mRetryConnectionThread.isAlive()) {
            // The thread is not interrupted: it finishes its current sleep before seeing the flag,
            // while a replacement may already be running.
            mRetryConnectionThread.shouldStop();
            mRetryConnectionThread = null;
        }
    }

    public class ConnectivityStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Network connectivity change");
            // CONNECTIVITY_ACTION sets EXTRA_NO_CONNECTIVITY to true when all connectivity is lost.
            if (intent.getExtras() != null) {

                if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {

                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo ni = cm.getActiveNetworkInfo();

                    // Retrying starts again only when a network is up and the socket is neither
                    // connected nor connecting. Stopping and then starting resets the backoff to
                    // the 1 s step instead of waiting out a 32 s pause.
                    if (ni != null && ni.isConnectedOrConnecting() && !mWebSocketClient.isConnectedOrConnecting()) {
                        stopRetryConnectionThread();
                        startRetryConnectionThread();
                    }
                }
            }
        }
    }

    private class RetryConnectionThread extends Thread {
        private static final int MAX_RETRY = 5;
        private static final int MILLIS_IN_SECOND = 1000;

        /**
         * Checked by run between attempts and set by shouldStop from another thread.
         */
        private boolean mShouldStop;

        public void shouldStop() {
            mShouldStop = true;
        }

        @Override
        public synchronized void start() {
            mShouldStop = false;
            super.start();
        }

        @Override
        public void run() {
            super.run();
            try {
                // Retry connection for a first few times with exponentially
                // increasing intervals between each try.
                for (int i = 0; i < MAX_RETRY; i++) {

                    if (mShouldStop) {
                        return;
                    }

                    // The result arrives through the service callbacks; a success calls
                    // stopRetryConnectionThread, which ends this loop at its next check.
                    mWebSocketClient.connect();

                    // Pauses 2^i seconds after attempt i: 1, 2, 4, 8 and 16 s, about 31 s in all
                    // across the five attempts.
                    sleep((long) (Math.pow(2, i) * MILLIS_IN_SECOND));
                }

                // Then retry connection every 2^MAX_RETRY seconds
                while (!mShouldStop) {
                    mWebSocketClient.connect();
                    // 2^5 × 1000 = 32000 ms between attempts.
                    sleep((long) (Math.pow(2, MAX_RETRY) * MILLIS_IN_SECOND));
                }
            } catch (InterruptedException e) {
                // An interrupt ends retrying for good; a new thread has to be started to resume.
                Timber.d("Failed to sleep", e);
            }
        }
    }

    /**
     * Maps the server's type strings to the cases handled in generateUpdateEventsToPost. Matching
     * is exact and case-sensitive.
     */
    private enum MessageType {

        MEETING ("REUNION"),
        RACE("COURSE"),
        MOST_PLAYED_COMBINATIONS("COMBINAISONS_PLUS_JOUEES"),
        LIKELY_YIELDS("RAPPORTS_SG_PARTICIPANTS"),
        FINAL_YIELDS("RAPPORTS_DEFINITIFS"),
        RUNNERS_STATUS("PARTANT_STATUT"),
        UNKNOWN("");

        private String type;

        MessageType(String type) {
            this.type = type;
        }

        /**
         * Scans the values in order and calls equals on each constant's string, so a null argument
         * matches nothing and returns UNKNOWN.
         */
        public static MessageType fromWs(String type) {
            for (MessageType messageType : MessageType.values()) {
                if (messageType.type.equals(type)) {
                    return messageType;
                }
            }

            return UNKNOWN;
        }
    }
}
