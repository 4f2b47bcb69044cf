/*
 * Holds one bet offer of a race, built by Jackson from the web service fields and passed between
 * Android components as a Parcelable. The bet code and audience are folded into a single BetType
 * at construction, so the raw strings are not kept. Parcel writing and reading must keep the same
 * field order.
 */
package fr.obteto.turf.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a bet, i.e. a type of spread or forecast on a race.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Bet implements Parcelable, Serializable {
    private static final long serialVersionUID = -8675267269110358525L;

    public static final Creator<Bet> CREATOR = new Creator<Bet>() {
        @Override
        public Bet createFromParcel(Parcel in) {
            return new Bet(in);
        }

        @Override
        public Bet[] newArray(int size) {
            return new Bet[size];
        }
    };

    private BetType betType;
    private boolean spotAvailable;
    private List<Integer> availableflexiLvls;
    private boolean availableForSell;

    /**
     * Jackson calls this with the JSON fields; BetType.fromWsStatus returns INCONNU for a null or
     * unknown code, so betType is never null, which writeToParcel relies on when it calls name().
     */
    @JsonCreator public Bet(@JsonProperty("codePari") String betCode, @JsonProperty("audience") String audience,
            @JsonProperty("spotAutorise") boolean spotAvailable, @JsonProperty("valeursFlexiAutorisees") List<Integer> availableflexiLvls,
            @JsonProperty("enVente") boolean availableForSell) {
        betType = BetType.fromWsStatus(betCode, audience);
        this.spotAvailable = spotAvailable;
        this.availableflexiLvls = availableflexiLvls;
        this.availableForSell = availableForSell;
    }

    public BetType getBetType() {
        return betType;
    }

    public List<Integer> getAvailableFlexiLvls() {
        return availableflexiLvls;
    }

    public boolean isSpotAvailable() {
        return spotAvailable;
    }

    public boolean isAvailableForSell() {
        return availableForSell;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the enum name, the spot flag as
     * a byte where 1 means true, the flexi list, then the sale flag.
     */
    private Bet(Parcel in) {
        // valueOf throws if the string matches no constant; writeToParcel always writes a
        // constant's own name.
        betType = BetType.valueOf(in.readString());
        spotAvailable = in.readByte() == 1;
        availableflexiLvls = in.readArrayList(Bet.class.getClassLoader());
        availableForSell = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(betType.name());
        dest.writeByte((byte) (spotAvailable ? 1 : 0));
        dest.writeList(availableflexiLvls);
        dest.writeByte((byte) (availableForSell ? 1 : 0));
    }
}
