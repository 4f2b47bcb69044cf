/*
 * Sends one tracking hit as a GET request on a newly started background thread, so the caller
 * never waits on the network.
 */
package fr.obteto.turf.core.misc;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import timber.log.Timber;

/**
 * Plugin used for sending tracking hit to Weborama server.
 */
public class Weborama {

    /**
     * Send a hit to the server in an asynchronous manner.
     */
    public static void sendHitToWeborama() {
        Thread dispatchHit = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url("http://tracking.racing.example/fcgi-bin/dispatch.fcgi?a.A=cl&a.si=SITE_ID&a.te=TRACKING_ID&g.ism=1&a.ra=[RANDOM]&a.ycp=&g.lu=")
                            .build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    // Closing the body releases the response's connection; the content is never
                    // read.
                    response.body().close();
                } catch (Exception e) {
                    // Any failure, network or otherwise, is only logged at debug level and the hit
                    // is not retried.
                    Timber.d(e, "couldn't send weborama tracking plugin");
                }
            }
        });

        dispatchHit.start();
    }
}
