/*
 * Envelope of a real-time message: a type string and its RealTimeContext, both bound through the
 * Jackson creator, with unknown keys ignored.
 */
package fr.obteto.turf.model.realtime;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RealTimeMessage {

    public final String type;
    public final RealTimeContext context;

    @JsonCreator
    public RealTimeMessage(@JsonProperty("type") String type,
                           @JsonProperty("context") RealTimeContext context) {
        this.type = type;
        // Both fields are null when their keys are absent.
        this.context = context;
    }

}
