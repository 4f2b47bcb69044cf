/*
 * Context of a real-time message: a program date plus meeting and race numbers, built by Jackson
 * through the annotated constructor so that the fields can stay final.
 */
package fr.obteto.turf.model.realtime;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RealTimeContext {

    public final Date  meetingDate;
    public final int meetingNumber;
    public final int raceNumber;

    @JsonCreator
    public RealTimeContext(@JsonProperty("dateProgramme") Date meetingDate,
                           @JsonProperty("reunion") Integer meetingNumber,
                           @JsonProperty("course") Integer raceNumber) {
        this.meetingDate = meetingDate;
        // Absent numbers become -1, so callers must read -1 as no meeting or no race; a missing
        // date stays null.
        this.meetingNumber = meetingNumber == null ? -1 : meetingNumber;
        this.raceNumber = raceNumber == null ? -1 : raceNumber;
    }
}
