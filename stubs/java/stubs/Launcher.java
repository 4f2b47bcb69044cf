package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fr.obteto.turf.BuildConfig;
import fr.obteto.turf.R;
import fr.obteto.turf.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Android host (Robolectric plays it here): starts the stand-in servers of
 * StubServers on the ports of BuildConfig's addresses, with the data folder of -Dstubs.data, then
 * does the host's part for the app and no more. The manifest's application is created by
 * Robolectric, on a French phone; HomeActivity is taken through create, visible, start and resume,
 * so that its first frame is laid out before its first load, as on a phone; the services the app
 * starts are created and those it stops destroyed; the main looper runs with the real clock.
 * After each load, the home screen's visible texts are printed. It runs for -Dlauncher.seconds, or
 * until Ctrl-C. Run only when named: mvn test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR-w411dp-h1600dp")
public class Launcher {

    private final Map<String, ServiceController<? extends Service>> mRunningServices = new HashMap<>();

    @Test
    public void run() throws Exception {
        StubServers servers = new StubServers(new File(System.getProperty("stubs.data", "stubs/data")),
                URI.create(BuildConfig.DRUPAL_URL).getPort(), URI.create(BuildConfig.ALERTING_WS_URL).getPort());
        servers.start();
        System.out.println("Race info: " + BuildConfig.REST_API_BASE_URL + "  content: " + BuildConfig.DRUPAL_URL
                + "  real time: " + BuildConfig.ALERTING_WS_URL);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launch)
                .create().visible().start().resume();

        long seconds = Long.getLong("launcher.seconds", Long.MAX_VALUE / 1000);
        long end = System.currentTimeMillis() + seconds * 1000;
        long last = System.currentTimeMillis();
        boolean loading = true;
        Object highlights = null;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;

            View updateButton = home.get().findViewById(R.id.update_btn);
            Object adapter = ((ViewPager) home.get().findViewById(R.id.highlightsPager)).getAdapter();
            boolean loaded = loading && updateButton.getVisibility() == View.VISIBLE;
            loading = updateButton.getVisibility() != View.VISIBLE;
            if (loaded || adapter != highlights) {
                highlights = adapter;
                print(home.get());
            }
        }
        home.pause().stop().destroy();
        runServices();
        servers.stop();
    }

    /** Creates the services the app started, and destroys those it stopped. */
    private void runServices() throws ClassNotFoundException {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = application.getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
            } else if (!mRunningServices.containsKey(type.getName())) {
                mRunningServices.put(type.getName(), Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1));
            }
        }
        for (Intent intent; (intent = application.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = mRunningServices.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    private static void print(HomeActivity home) {
        View decor = home.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder("\n==== Home screen ====\n");
        screen.append("Action bar: ").append(((TextView) decor.findViewById(R.id.actionbarDate)).getText()).append('\n');
        screen.append("Headline:   ").append(((TextView) decor.findViewById(R.id.today_races_headline)).getText()).append('\n');
        ViewPager pager = (ViewPager) decor.findViewById(R.id.highlightsPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (!((ViewPager.LayoutParams) pager.getChildAt(i).getLayoutParams()).isDecor) {
                screen.append("Page:       ").append(texts(pager.getChildAt(i))).append('\n');
            }
        }
        ListView list = (ListView) decor.findViewById(R.id.race_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = texts(list.getChildAt(i));
            if (!row.isEmpty()) {
                screen.append("Row:        ").append(row).append('\n');
            }
        }
        System.out.println(screen);
    }

    /** The shown texts under the view, joined; "[image]" for a page without text. */
    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts.isEmpty() && !(view.getParent() instanceof ListView) ? "[image]" : String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
