/*
 * Drives RealTimeService against the local servers. Each test registers on the application bus to
 * collect RealTimeUpdateEvent posts, creates the service and waits for its first "Connected!" log.
 * Messages are pushed through the servers' real-time socket. Stopping and starting that socket
 * drives the retry, notification and refresh paths. tearDown destroys the service unless a test
 * already did so and cleared the field.
 */
package fr.obteto.turf.service;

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

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import fr.obteto.turf.R;
import fr.obteto.turf.TurfApplication;
import fr.obteto.turf.bus.realtime.RealTimeUpdateEvent;
import fr.obteto.turf.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class RealTimeServiceTest {

    /**
     * Synchronized so that adding events and reading them from different threads stays consistent.
     */
    private final List<RealTimeUpdateEvent> mEvents = Collections.synchronizedList(new ArrayList<RealTimeUpdateEvent>());
    private StubServers mServers;
    private ServiceController<RealTimeService> mService;
    private ShadowNotificationManager mNotifications;

    /**
     * The bus delivers RealTimeUpdateEvent here once the test has registered itself.
     */
    public void onEvent(RealTimeUpdateEvent event) {
        mEvents.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // Empties the served content and the sticky events before the service is created, so its
        // first connection starts from a clean state.
        mServers = servers();
        TurfApplication.BUS.register(this);
        Context application = RuntimeEnvironment.getApplication();
        mNotifications = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
        mService = Robolectric.buildService(RealTimeService.class).create();
        // Every test begins connected, with connections() already at 1.
        awaitConnections(1);
    }

    @After
    public void tearDown() throws Exception {
        TurfApplication.BUS.unregister(this);
        if (mService != null) {
            mService.destroy();
        }
    }

    /**
     * The shadow log keeps entries for the whole test, so the count is cumulative: 1 after setup,
     * 2 after one reconnection.
     */
    private static long connections() {
        return ShadowLog.getLogsForTag("RealTimeService").stream().filter(log -> log.msg.equals("Connected!")).count();
    }

    private void awaitConnections(int count) throws Exception {
        idleUntil(() -> connections() >= count);
    }

    private void push(String message) {
        mServers.push(message.getBytes(StandardCharsets.UTF_8));
    }

    private String notificationTitle() {
        // Reads the notification at id 1, the id the service's connection notification is expected
        // to use.
        Notification notification = mNotifications.getNotification(1);
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void raceMessageReloadsTheStartedHomeScreenSilently() throws Exception {
        long now = System.currentTimeMillis();
        String race = race(1, 1, now + 60 * MINUTE, "PROGRAMMEE", "PLAT", "", "null");
        serve(PROGRAMME_ACTIF, programme(now, meeting(1, now, "PAU", race)));
        ActivityController<HomeActivity> home = startHome();
        ListView list = (ListView) home.get().findViewById(R.id.race_list_view);
        idleUntil(() -> list.getAdapter() != null);

        serve(PROGRAMME_ACTIF, programme(now, meeting(1, now, "PAU", race, race(1, 2, now + 90 * MINUTE, "PROGRAMMEE", "PLAT", "", "null"))));
        // The served programme now has a second race. The pushed COURSE message leads to one HOME
        // event, and the home list reloads until its adapter count reaches 4.
        push("[{\"type\":\"COURSE\",\"context\":{\"reunion\":1,\"course\":2}}]");
        idleUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals(1, mEvents.size());
        assertEquals(RealTimeUpdateEvent.HOME, mEvents.get(0).target);
        assertEquals(0, ShadowToast.shownToastCount());
        home.pause().stop().destroy();
    }

    @Test
    public void onlyMeetingRaceAndFinalYieldMessagesPostOneEventEach() throws Exception {
        // Seven pushes yield three events, one per array holding at least one REUNION, COURSE or
        // RAPPORTS_DEFINITIFS message. The second array counts once despite three matching
        // entries. Other types, lower-case "course", an entry without a type, a bare object,
        // invalid JSON and an empty array post nothing.
        push("[{\"type\":\"REUNION\"}]");
        push("[{\"type\":\"RAPPORTS_DEFINITIFS\"},{\"type\":\"COURSE\"},{\"type\":\"REUNION\"}]");
        push("[{\"type\":\"PARTANT_STATUT\"},{\"type\":\"course\"},{}]");
        push("{\"type\":\"COURSE\"}");
        push("not json");
        push("[]");
        push("[{\"type\":\"COURSE\"}]");
        idleUntil(() -> mEvents.size() >= 3);
        // Once three events arrive, the wait gives any extra post time to show up before the exact
        // count is checked.
        Thread.sleep(200);
        assertEquals(3, mEvents.size());
    }

    @Test
    public void lostConnectionIsRetriedAndTheReconnectionRefreshesFiveSecondsLater() throws Exception {
        // Losing the socket shows notification 1 with the unavailable title. Its tap intent
        // relaunches HomeActivity the way the launcher does.
        mServers.stopRealTime();
        idleUntil(() -> mNotifications.size() == 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.realtime_unavailable_network_title), notificationTitle());
        Intent tap = shadowOf(mNotifications.getNotification(1).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(Intent.ACTION_MAIN.equals(tap.getAction()) && tap.hasCategory(Intent.CATEGORY_LAUNCHER));

        mServers.startRealTime();
        awaitConnections(2);
        // lets onConnect schedule the refresh before the clock moves
        Thread.sleep(200);
        // The refresh is due 5 s after reconnection. 4900 ms of looper time posts nothing; the
        // next 200 ms cross the mark and post one ALL event, and the notification title switches
        // to the available text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        Thread.sleep(100);
        assertEquals(0, mEvents.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String available = RuntimeEnvironment.getApplication().getString(R.string.realtime_available_network_title);
        idleUntil(() -> mEvents.size() == 1 && available.equals(notificationTitle()));
        assertEquals(RealTimeUpdateEvent.ALL, mEvents.get(0).target);
    }

    @Test
    public void connectivityChangeRestartsTheRetriesAtOnce() throws Exception {
        mServers.stopRealTime();
        idleUntil(() -> mNotifications.size() == 1);
        // the retries have tried at 0, 1 and 3 s and now sleep until 7 s
        Thread.sleep(3500);
        mServers.startRealTime();
        // The connectivity broadcast reports the network as back, so the service retries at once
        // instead of waiting for the 7 s attempt. The reconnection therefore lands within 2 s.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
        long start = System.currentTimeMillis();
        awaitConnections(2);
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test
    public void destroyedServicePostsNothingMoreAndCancelsItsNotification() throws Exception {
        mServers.stopRealTime();
        idleUntil(() -> mNotifications.size() == 1);
        mServers.startRealTime();
        awaitConnections(2);
        // Destroying the service cancels its notification. The 10 s of looper time then covers any
        // pending refresh, and a later push must post nothing.
        mService.destroy();
        mService = null;
        assertEquals(0, mNotifications.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        push("[{\"type\":\"COURSE\"}]");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mEvents.size());
        assertEquals(0, mNotifications.size());
    }

    @Test
    public void serviceDestroyedWhileRetryingConnectsNoMore() throws Exception {
        mServers.stopRealTime();
        idleUntil(() -> mNotifications.size() == 1);
        // the retry thread starts right after the notification
        Thread.sleep(300);
        // Destroyed while the retry thread sleeps, so once the socket is back only the setup
        // connection is counted.
        mService.destroy();
        mService = null;
        mServers.startRealTime();
        // the retries would have connected again at 1 or 3 s
        Thread.sleep(3500);
        assertEquals(1, connections());
    }
}
