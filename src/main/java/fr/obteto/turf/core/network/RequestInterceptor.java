/*
 * Adds an Accept header asking for JSON to each Retrofit request it is attached to.
 */
package fr.obteto.turf.core.network;

public class RequestInterceptor implements retrofit.RequestInterceptor {
    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Accept", "application/json");
    }
}
