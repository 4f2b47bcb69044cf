/*
 * Retrofit interface whose one call fetches the highlights array asynchronously from the Drupal
 * endpoint.
 */
package fr.obteto.turf.api;

import fr.obteto.turf.model.highlights.Highlight;

import retrofit.Callback;
import retrofit.http.GET;

public interface DrupalApi {

    @GET("/ws/turf/mises_en_avant/android-smartphone/")
    void getHighlights(Callback<Highlight[]> result);
}
