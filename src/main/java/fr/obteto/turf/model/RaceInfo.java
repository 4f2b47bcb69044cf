/*
 * RaceInfo is a read-only summary of one race, filled by Jackson from JSON: meeting and race
 * numbers, departure date, track name, and whether its bet is on sale. Unknown JSON fields are
 * ignored. There are no setters, so the values never change after deserialization.
 */
package fr.obteto.turf.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RaceInfo {

    /** Id of the meeting */
    @JsonProperty("numeroReunion")
    private int meetingNumber;

    /** Race number */
    @JsonProperty("numeroCourse")
    private int raceNumber;

    /** Departure date */
    @JsonProperty("heureDepart")
    private Date departureDate;

    /** Race track name */
    @JsonProperty("nomHippodrome")
    private String raceTrack;

    /** is the bet available for buying */
    @JsonProperty("pariEnVente")
    private boolean onSale;

    public Date getDepartureDate() {
        return departureDate;
    }

    public int getMeetingNumber() {
        return meetingNumber;
    }

    public int getRaceNumber() {
        return raceNumber;
    }

    public String getRaceTrack() {
        return raceTrack;
    }

    public boolean isOnSale() {
        return onSale;
    }
}
