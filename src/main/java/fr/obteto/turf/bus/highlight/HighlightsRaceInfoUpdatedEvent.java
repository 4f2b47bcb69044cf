/*
 * Bus event with the outcome of a highlight race info request: either the fetched array, or the
 * RetrofitError if the request failed.
 */
package fr.obteto.turf.bus.highlight;

import fr.obteto.turf.bus.ResultEvent;
import fr.obteto.turf.model.highlights.HighlightRaceInfo;

import retrofit.RetrofitError;

public class HighlightsRaceInfoUpdatedEvent extends ResultEvent<HighlightRaceInfo[]> {

    public HighlightsRaceInfoUpdatedEvent(HighlightRaceInfo[] result) {
        super(result);
    }

    public HighlightsRaceInfoUpdatedEvent(RetrofitError retrofitError) {
        super(retrofitError);
    }
}
