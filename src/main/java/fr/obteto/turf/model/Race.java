/*
 * Race holds one race as read from JSON by Jackson and carried between Android components in a
 * Parcel. Several values are derived from the raw fields. getStatus refines the stored status
 * against the clock, getFinishOrder turns the finish-order matrix into a display string, and the
 * quinte+/pick5 flags are computed from the bet list on first query and then cached. writeToParcel
 * and the private Parcel constructor must handle the same fields in the same order and use the
 * same -1 or 0 markers for null. equals and hashCode depend only on meeting number, internal race
 * order and meeting date, so calling setMeetingDate changes a race's identity.
 */
package fr.obteto.turf.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import fr.obteto.turf.R;
import fr.obteto.turf.model.deserializer.RaceStatusDeserializer;
import fr.obteto.turf.model.deserializer.RaceStyleDeserializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Represents a race
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Race implements Parcelable, Serializable {

    private static final long serialVersionUID = 199330678540267115L;

    public static final String EMPTY = "";
    private static final String FINISH_ORDER_SEPARATOR = " - ";
    /**
     * Evaluates to 3. getFinishOrder cuts this many characters to drop the trailing separator.
     */
    private static final int FINISH_ORDER_SEPARATOR_LENGTH = FINISH_ORDER_SEPARATOR.length();
    private static final String EXAEQUO_SEPARATOR = " / ";

    public static final int MAX_FINISH_NUMBERS = 5;

    /**
     * 3 * 60 * 1000 = 180000 ms, which is three minutes.
     */
    public static final long IMMINENT_START_THRESHOLD_TIME = 3 * 60 * 1000;

    @JsonProperty("heureDepart")
    private Date departureDate;

    @JsonProperty("numReunion")
    private int meetingNumber;

    /**
     * Not read from JSON under its own key; it is filled through setExternalMeetingNumber, and a
     * value of 0 makes getFormattedRaceId fall back to meetingNumber.
     */
    private int externalMeetingNumber;

    @JsonProperty("libelleCourt")
    private String shortLabel;

    @JsonProperty("libelle")
    private String longLabel;

    /** internal numOrder */
    @JsonProperty("numOrdre")
    private int internalRaceOrder;

    /** external numOrder */
    @JsonProperty("numExterne")
    private int externalRaceOrder;

    @JsonProperty("conditions")
    private String conditions;

    /** Statut */
    @JsonProperty("statut")
    @JsonDeserialize(using = RaceStatusDeserializer.class)
    private RaceStatus status;

    /** Distance of the race */
    @JsonProperty("distance")
    private int distance;

    /** Discipline */
    @JsonProperty("discipline")
    @JsonDeserialize(using = RaceStyleDeserializer.class)
    private RaceStyle style;

    @JsonProperty("nombreDeclaresPartants")
    private int nbOfReadyRunners;

    /**
     * Meeting date
     */
    private Date meetingDate;

    /**
     * Time between departure and now
     */
    private final Date gap = new Date();

    /**
     * Race bets
     */
    @JsonProperty("paris")
    List<Bet> bets = new ArrayList<Bet>();

    /**
     * Boxed so that an absent duration stays null; it is parcelled as -1.
     */
    @JsonProperty("dureeCourse")
    private Integer msLength;

    /**
     * Race finish order.
     */
    @JsonProperty("ordreArrivee")
    private String[][] finishOrder;

    @JsonProperty("arriveeDefinitive")
    private Boolean completelyFinished;

    @JsonProperty("nonPartants")
    private Integer[] notRunning;

    /**
     * null means the flag has not been computed yet. computeBetEvents sets both flags together
     * from bets.
     */
    private Boolean quintePlusEvent;
    private Boolean pickFiveEvent;

    /** Constructors */
    public Race() {
        // Default constructor for Jackson
    }

    /**
     * Sort races
     */
    public final static class RaceByDateComparator implements Comparator<Race>, Serializable {
        private static final long serialVersionUID = 8188828733415762243L;

        @Override
        public int compare(Race lhs, Race rhs) {
            // Sorts in ascending departure order, earliest first. A null departure date on either
            // side throws NullPointerException.
            return lhs.getDepartureDate().compareTo(rhs.getDepartureDate());
        }
    }

    public Date getDepartureDate() {
        return departureDate;
    }

    public long getDepartureTime() {
        // departureDate must not be null here. getStatus, getGap and Schedule's lookups all depend
        // on this.
        return departureDate.getTime();
    }

    public int getMeetingNumber() {
        return meetingNumber;
    }

    public String getShortLabel() {
        return shortLabel;
    }

    public int getInternalRaceOrder() {
        return internalRaceOrder;
    }

    public int getExternalRaceOrder() {
        return externalRaceOrder;
    }

    public String getConditions() {
        return conditions;
    }

    /**
     * @return distance of the race
     */
    public int getDistance() {
        return distance;
    }

    /**
     * @return Long label
     */
    public String getLongLabel() {
        return longLabel;
    }

    public RaceStyle getStyle() {
        return style;
    }

    public int getNbOfReadyRunners() {
        return nbOfReadyRunners;
    }

    /**
     * External meeting number
     */
    @JsonIgnore
    public int getExternalMeetingNumber() {
        return externalMeetingNumber;
    }

    public void setExternalMeetingNumber(int meetingNumber) {
        this.externalMeetingNumber = meetingNumber;
    }

    public long getId() {
        // Returns 0 for every race, so it cannot tell races apart.
        return 0;
    }

    /**
     * Depending on the time left before departure, finds the real status of the race.
     * Only the scheduled status can change, to {@link RaceStatus#START_IMMINENT}
     * or {@link RaceStatus#RUNNING_SOON}.
     *
     * @return The real race status
     */
    public RaceStatus getStatus() {
        // The gap is positive before departure and negative after it; only SCHEDULED is refined.
        // For example, a departure 10 minutes away gives a gap of 600000 ms, and a SCHEDULED race
        // then reports RUNNING_SOON. A null stored status throws NullPointerException.
        return status.getRealStatus(getDepartureTime() - System.currentTimeMillis());
    }

    public void setStatus(RaceStatus status) {
        this.status = status;
    }

    /**
     * Get the five first places of the race finish order as a string, or an empty string if there is no finish order.
     */
    public String getFinishOrder() {
        if (finishOrder == null) {
            return EMPTY;
        }

        final StringBuilder finishOrderBuilder = new StringBuilder();

        // Caps output at the first MAX_FINISH_NUMBERS (5) places; shorter orders are used whole.
        final int finishOrderLength = finishOrder.length < MAX_FINISH_NUMBERS ? finishOrder.length : MAX_FINISH_NUMBERS;
        for (int i = 0; i < finishOrderLength; i++) {
            // Each place is an array because several runners can tie for it.
            final int numberOfWinners = finishOrder[i].length;
            for (int j = 0; j < numberOfWinners; j++) {
                finishOrderBuilder.append(finishOrder[i][j]);

                // Runners within a tied place are joined with " / ", and each place ends with " -
                // ". For example, [["3"],["7","12"],["1"]] builds "3 - 7 / 12 - 1 - ".
                if (numberOfWinners > 1 && j != numberOfWinners - 1) {
                    finishOrderBuilder.append(EXAEQUO_SEPARATOR);
                } else {
                    finishOrderBuilder.append(FINISH_ORDER_SEPARATOR);
                }
            }
        }

        int length = finishOrderBuilder.length();
        // The last runner of each place always appends FINISH_ORDER_SEPARATOR, so a non-empty
        // result always ends with it and cutting 3 characters removes it. The example above
        // becomes "3 - 7 / 12 - 1". An empty matrix or rows with no runners yield "".
        return length == 0 ? finishOrderBuilder.toString() : finishOrderBuilder.substring(0, length - FINISH_ORDER_SEPARATOR_LENGTH);
    }

    public String[][] getFinishOrderArray() {
        return finishOrder;
    }

    public Boolean isCompletelyFinished() {
        return completelyFinished;
    }

    public Date getGap() {
        final long now = new Date().getTime();

        // The gap is updated only while the departure is still in the future; after that, the
        // shared Date keeps whatever value it last held.
        if (now < departureDate.getTime()) {
            gap.setTime(departureDate.getTime() - now);
        }

        // Returns the same mutable instance on every call, so a caller holding it sees later
        // updates.
        return gap;
    }

    /**
     * @return Race bets list.
     */
    public List<Bet> getBets() {
        return bets;
    }

    public List<Bet> getBetsAvailableForSell() {
        // Builds a new list in the original bet order; the bets list itself is not modified.
        final List<Bet> results = new ArrayList<Bet>();

        for (Bet bet : bets) {
            if (bet.isAvailableForSell()) {
                results.add(bet);
            }
        }

        return results;
    }

    /**
     * @return true if the race is a quinte+ or a pick5
     */
    public boolean hasBetEvent() {
        if (quintePlusEvent == null || pickFiveEvent == null) {
            computeBetEvents();
        }

        // Auto-unboxing is safe here because computeBetEvents has just made both flags non-null.
        return quintePlusEvent || pickFiveEvent;
    }

    public int getBetEventResId() {
        if (quintePlusEvent == null || pickFiveEvent == null) {
            computeBetEvents();
        }

        // -1 means neither event applies. If both apply, quinte+ wins because it is tested first.
        int resId = -1;

        if (quintePlusEvent) {
            resId = R.drawable.ic_quinte_plus;
        } else if (pickFiveEvent) {
            resId = R.drawable.ic_pick_five;
        }

        return resId;
    }

    public boolean isQuinteEvent() {
        if (quintePlusEvent == null || pickFiveEvent == null) {
            computeBetEvents();
        }

        return quintePlusEvent;
    }

    public Integer getMsLength() {
        return msLength;
    }

    public Integer[] getNotRunning() {
        return notRunning;
    }

    private void computeBetEvents() {
        // Both flags are reset before the scan. Once set, they are never recomputed, so bets added
        // later are not reflected.
        quintePlusEvent = false;
        pickFiveEvent = false;
        for (Bet bet : bets) {
            final BetType betType = bet.getBetType();
            if (BetType.QUINTE_PLUS.equals(betType)) {
                quintePlusEvent = true;
            } else if (BetType.PICK5.equals(betType)) {
                pickFiveEvent = true;
            }
        }
    }

    /** Parcelable Constructor */
    private Race(Parcel in) {
        // Reads must follow exactly the order used by writeToParcel.
        long tmpDepartureDate = in.readLong();
        // -1 is the marker writeToParcel uses for a null departure date.
        this.departureDate = tmpDepartureDate == -1 ? null : new Date(tmpDepartureDate);
        this.meetingNumber = in.readInt();
        this.externalMeetingNumber = in.readInt();
        this.shortLabel = in.readString();
        this.longLabel = in.readString();
        this.internalRaceOrder = in.readInt();
        this.externalRaceOrder = in.readInt();
        this.conditions = in.readString();
        final String statusStr = in.readString();
        // The status is restored by enum constant name; a null string means no status was written.
        this.status = statusStr == null ? null : RaceStatus.valueOf(statusStr);
        this.distance = in.readInt();
        final String raceStyle = in.readString();
        this.style = raceStyle == null ? null : RaceStyle.valueOf(raceStyle);
        this.nbOfReadyRunners = in.readInt();
        // Restores the gap value as it was when parcelled, instead of the construction time.
        this.gap.setTime(in.readLong());
        long meetingTime = in.readLong();
        if (meetingTime != -1) {
            this.meetingDate = new Date(meetingTime);
        }
        // Fills the bets list that was already created at field initialization.
        in.readTypedList(this.bets, Bet.CREATOR);

        final int msLengthInt = in.readInt();
        // -1 maps back to null, so a real duration of -1 would also come back as null.
        this.msLength = msLengthInt == -1 ? null : msLengthInt;

        final int finishOrderLength = in.readInt();
        // A count of 0 leaves finishOrder null, so an empty matrix comes back as null;
        // getFinishOrder returns "" in both cases.
        if (finishOrderLength > 0) {
            this.finishOrder= new String[finishOrderLength][];
            for (int i = 0; i < finishOrderLength; i++) {
                this.finishOrder[i] = in.createStringArray();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes -1 for a null date; the constructor turns it back into null.
        dest.writeLong(this.departureDate != null ? this.departureDate.getTime() : -1);
        dest.writeInt(this.meetingNumber);
        dest.writeInt(this.externalMeetingNumber);
        dest.writeString(this.shortLabel);
        dest.writeString(this.longLabel);
        dest.writeInt(this.internalRaceOrder);
        dest.writeInt(this.externalRaceOrder);
        dest.writeString(this.conditions);

        dest.writeString(this.status == null ? null : this.status.name());

        dest.writeInt(this.distance);
        dest.writeString(this.style == null ? null : this.style.name());
        dest.writeInt(this.nbOfReadyRunners);
        dest.writeLong(this.gap.getTime());
        dest.writeLong(meetingDate == null ? -1 : meetingDate.getTime());
        dest.writeTypedList(bets);
        dest.writeInt(msLength == null ? -1 : msLength);

        // Writes the row count first, then each row as a string array; the constructor reads the
        // count to know how many rows follow.
        final int finishOrderLength = finishOrder == null ? 0 : this.finishOrder.length;
        dest.writeInt(finishOrderLength);
        for (int i = 0; i < finishOrderLength; i++) {
            dest.writeStringArray(finishOrder[i]);
        }
    }

    public static final Creator<Race> CREATOR = new Creator<Race>() {
        @Override
        public Race createFromParcel(Parcel in) {
            return new Race(in);
        }

        @Override
        public Race[] newArray(int size) {
            return new Race[size];
        }
    };

    public Spanned getFormattedRaceId(Context context) {
        // Uses the external meeting number when it has been set (non-zero), otherwise the internal
        // one.
        return getFormattedRaceId(context,
            externalMeetingNumber == 0 ? meetingNumber : externalMeetingNumber, externalRaceOrder);
    }

    public static Spanned getFormattedRaceId(Context context, int meetingNumber, int raceNumber) {
        // race_title takes the meeting and race numbers as format arguments, and the result is
        // parsed as HTML into a Spanned.
        return Html.fromHtml(context.getString(R.string.race_title, meetingNumber, raceNumber));
    }


    public Date getMeetingDate() {
        return meetingDate;
    }

    public void setMeetingDate(Date meetingDate) {
        this.meetingDate = meetingDate;
    }

    public boolean isRunning() {
        // Uses the raw stored status rather than getStatus, so no time-based refinement applies
        // here.
        return status == RaceStatus.STARTED;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a plain Race.
        if (o == null || getClass() != o.getClass()) return false;

        Race race = (Race) o;

        if (meetingNumber != race.meetingNumber) return false;
        if (internalRaceOrder != race.internalRaceOrder) return false;
        // Compares meeting dates null-safely: two null dates count as equal.
        if (meetingDate != null ? !meetingDate.equals(race.meetingDate) : race.meetingDate != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, which keeps the hash consistent with equality.
        int result = meetingNumber;
        result = 31 * result + internalRaceOrder;
        result = 31 * result + (meetingDate != null ? meetingDate.hashCode() : 0);
        return result;
    }

}
