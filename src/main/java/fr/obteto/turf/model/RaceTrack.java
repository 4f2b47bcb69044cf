/*
 * RaceTrack wraps a single short label. Jackson builds it through the annotated constructor from
 * the "libelleCourt" property, and it travels in a Parcel as that one string. The label is final
 * and has no setter, so a track never changes after construction.
 */
package fr.obteto.turf.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a race track
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RaceTrack implements Parcelable {

    @JsonCreator
    public RaceTrack(@JsonProperty("libelleCourt") String shortLabel) {
        this.shortLabel = shortLabel;
    }

    /** Short label */
    private final String shortLabel;

    /**
     * @return Short label
     */
    public String getShortLabel() {
        return shortLabel;
    }

    /* Parcelable interface */
    private RaceTrack(Parcel in) {
        // Reads back the one string that writeToParcel writes; the two must stay in step.
        this.shortLabel = in.readString();
    }

    public static final Creator<RaceTrack> CREATOR = new Creator<RaceTrack>() {
        @Override
        public RaceTrack createFromParcel(Parcel in) {
            return new RaceTrack(in);
        }

        @Override
        public RaceTrack[] newArray(int size) {
            return new RaceTrack[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shortLabel);
    }

}
