package fr.obteto.turf;

/**
 * Automatic class for application build info.
 */
public final class BuildConfig {
    // The server addresses can be pointed elsewhere (e.g. at stand-in servers on this machine) with
    // the system properties turf.REST_API_BASE_URL, turf.DRUPAL_URL and turf.ALERTING_WS_URL.
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "fr.obteto.turf";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0";
    public static final String REST_API_BASE_URL = System.getProperty("turf.REST_API_BASE_URL", "https://www.racing.example/services/turfInfo/client/17");
    public static final String DRUPAL_URL = System.getProperty("turf.DRUPAL_URL", "http://content.racing.example");
    public static final String ALERTING_WS_URL = System.getProperty("turf.ALERTING_WS_URL", "ws://alerting.racing.example/ws/websocket");
    public static final String LP_URL = "http://mobile.racing.example/app-android-hippique.html";
}
