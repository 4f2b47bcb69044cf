/*
 * Models one meeting of a schedule: Jackson fills its private fields from the web service names
 * after the no-argument constructor, and the object travels between Android components as a
 * Parcelable. Its races list drives both derived queries, the bet event ids and the next race to
 * show. The parcel constructor reads fields in the order writeToParcel writes them.
 */
package fr.obteto.turf.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Representation of a meeting for a given {@link Schedule}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Meeting implements Parcelable {

    @JsonProperty("numOfficiel")
    private int internalMeetingNumber;
    @JsonProperty("numExterne")
    private int externalMeetingNumber;
    @JsonProperty("dateReunion")
    private Date meetingDate;
    @JsonProperty("hippodrome")
    private RaceTrack raceTrack;
    @JsonProperty("courses")
    private List<Race> races;

    public Date getMeetingDate() {
        return meetingDate;
    }

    public int getInternalMeetingNumber() {
        return internalMeetingNumber;
    }

    public int getExternalMeetingNumber() {
        return externalMeetingNumber;
    }

    public RaceTrack getRaceTrack() {
        return raceTrack;
    }

    public List<Race> getRaces() {
        return races;
    }

    /**
     * Return the bet event resource ids of this meeting's races.
     */
    public List<Integer> getBetEvents() {
        // Requires races to be non-null; the result keeps race order and holds an id only for
        // races that report a bet event.
        List<Integer> betEvents = new ArrayList<>();

        for (Race race : races) {
            if (race.hasBetEvent()) {
                betEvents.add(race.getBetEventResId());
            }
        }

        return betEvents;
    }

    /**
     * <p> Return the next scheduled race or the last one if no race are in that status (e.g. Last meeting of the day finished).
     */
    public Race getNextScheduledRaceOrLastOne() {
        // The loop stops on the first SCHEDULED race; if none is found, nextRace ends as the last
        // race visited. Example: statuses [other, SCHEDULED, SCHEDULED] give the second race, no
        // SCHEDULED race gives the last one, and an empty list gives null.
        Race nextRace = null;
        RaceStatus raceStatus;

        for (Race race : races) {
            nextRace = race;
            raceStatus = nextRace.getStatus();
            if (raceStatus == RaceStatus.SCHEDULED) {
                break;
            }
        }

        return nextRace;
    }

    /**
     * Needed by Jackson, which sets the annotated fields after construction.
     */
    public Meeting() {
    }

    public static final Creator<Meeting> CREATOR = new Creator<Meeting>() {
        @Override
        public Meeting createFromParcel(Parcel in) {
            return new Meeting(in);
        }

        @Override
        public Meeting[] newArray(int size) {
            return new Meeting[size];
        }
    };

    protected Meeting(Parcel in) {
        internalMeetingNumber = in.readInt();
        externalMeetingNumber = in.readInt();
        // The date travels as epoch milliseconds, so writeToParcel needs meetingDate to be
        // non-null.
        meetingDate = new Date(in.readLong());
        raceTrack = in.readParcelable(RaceTrack.class.getClassLoader());
        // readTypedList fills an existing list, so a new one is made first.
        races = new ArrayList<>();
        in.readTypedList(races, Race.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(internalMeetingNumber);
        dest.writeInt(externalMeetingNumber);
        dest.writeLong(meetingDate.getTime());
        dest.writeParcelable(raceTrack, flags);
        dest.writeTypedList(races);
    }
}
