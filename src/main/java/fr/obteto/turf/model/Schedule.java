/*
 * Schedule holds one day's program, deserialized from JSON as meetings that each contain races,
 * and answers lookups over it. The first call that needs it builds a flat race list sorted by
 * departure time, guarded by a lock and a volatile field. Building that list also stamps each race
 * with its meeting's date, which changes Race equality. Meeting lookup by internal number uses a
 * sparse array built on first use. Both caches stay as first built, so later changes to the
 * meetings are not seen.
 */
package fr.obteto.turf.model;

import android.support.v4.util.SparseArrayCompat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Planning du jour, contient la liste des réunions/courses.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Schedule {

    /**
     * The lock is static, so it is shared by all Schedule instances; building lists for different
     * schedules waits on the same lock.
     */
    private static final Object COMPUTE_RACE_SYNC = new Object(); // Concurrent lock

    public static final int INVALID_RACE_POSITION = -1;
    public static final int INVALID_MEETING_POSITION = -1;

    /** Timestamp */
    @JsonProperty("date")
    private Date date;

    /** Timezone */
    @JsonProperty("timezoneOffset")
    private int timezoneOffset;

    /** List of meetings */
    @JsonProperty("reunions")
    private List<Meeting> meetings;

    /**
     * Built lazily on first lookup without any locking.
     */
    private SparseArrayCompat<Meeting> mMeetingsByNumber;

    /**
     * Contains the list of races sorted by race date. Null until getRacesSortByDate is called.
     */
    private volatile ArrayList<Race> sortedRaces;

    /** @return Timestamp */
    public Date getDate() {
        return date;
    }

    /** @return Timezone */
    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    /** @return List of meetings */
    public List<Meeting> getMeetings() {
        return meetings;
    }

    /**
     * @return races sorted by departure date
     */
    public ArrayList<Race> getRacesSortByDate() {
        if (sortedRaces == null) {
            // Double-checked locking: the volatile field ensures other threads only ever see the
            // completed, sorted list.
            synchronized (COMPUTE_RACE_SYNC) {
                if (sortedRaces == null) {
                    computeSortedRaces();
                }
            }
        }
        return this.sortedRaces;
    }

    /**
     * Get position of the next departing race.
     */
    public int getNextRunningRacePosition() {
        final long now = System.currentTimeMillis();
        // Starts at -1 so the first race gets index 0. If no race matches, the loop ends on the
        // last index (size - 1); -1 comes back only for an empty list. For example, 3 races with
        // none upcoming return 2.
        int position = -1;

        for (Race tmpRace : getRacesSortByDate()) {
            position++;
            // The race must depart in the future and have a refined status of SCHEDULED or
            // RUNNING_SOON. A scheduled race within the imminent window reports START_IMMINENT and
            // is therefore skipped.
            if (tmpRace.getDepartureTime() > now
                    && (tmpRace.getStatus() == RaceStatus.SCHEDULED || tmpRace.getStatus() == RaceStatus.RUNNING_SOON)) {
                break;
            }
        }

        return position;
    }

    public Race getRaceSortByDateAt(int index) {
        // An out-of-range index throws IndexOutOfBoundsException.
        return getRacesSortByDate().get(index);
    }

    /**
     * @return The next departing race or <code>null</code> if there is no race departing today
     */
    public Race getNextRunningRace() {
        final long now = System.currentTimeMillis();
        Race nextRace = null;

        for (Race tmpRace : getRacesSortByDate()) {
            // Takes the first future departure whatever its status.
            if (tmpRace.getDepartureTime() > now) {
                nextRace = tmpRace;
                break;
            }
        }

        return nextRace;
    }

    private void computeSortedRaces() {
        // Compute the races sort by date, and publish the list only once it is whole
        ArrayList<Race> races = new ArrayList<Race>();
        for (Meeting meeting : meetings) {
            for (Race race : meeting.getRaces()) {
                // Copies the meeting date into each race; this feeds Race.equals and hashCode.
                race.setMeetingDate(meeting.getMeetingDate());
                races.add(race);
            }
        }

        // Sort
        Collections.sort(races, new Race.RaceByDateComparator());
        this.sortedRaces = races;
    }

    public Meeting getMeetingByInternalNumber(int internalMeetingNumber) {
        if (mMeetingsByNumber == null) {
            mMeetingsByNumber = new SparseArrayCompat<Meeting>();
            for (Meeting meeting : meetings) {
                // Races are keyed by internal meeting number, and a later meeting with the same
                // number replaces an earlier one.
                mMeetingsByNumber.append(meeting.getInternalMeetingNumber(), meeting);
            }
        }
        // Returns null when no meeting has that number.
        return mMeetingsByNumber.get(internalMeetingNumber);
    }

    public int getNextRunningCoursePosition() {
        final long currentDate = Calendar.getInstance().getTimeInMillis();
        // Counts the races that come before the first race that is imminent, starting soon, or
        // departing in the future. If none qualifies, the result equals the list size.
        int position = 0;

        for (Race course : getRacesSortByDate()) {
            final RaceStatus raceStatus = course.getStatus();
            // Unlike getNextRunningRacePosition, this also stops on START_IMMINENT, and it stops
            // on any future race whatever its status.
            if (raceStatus == RaceStatus.START_IMMINENT || raceStatus == RaceStatus.RUNNING_SOON || course.getDepartureDate().getTime() > currentDate) {
                break;
            }
            position++;
        }

        return position;
    }

    public Race getFirstQuinteRace() {
        // Walks meetings and races in JSON order, not departure order, so it finds the first
        // quinte in list order.
        for (Meeting meeting : getMeetings()) {
            for (Race race : meeting.getRaces()) {
                if (race.isQuinteEvent()) {
                    return race;
                }
            }
        }
        return null;
    }

    public Meeting getFirstQuinteMeeting() {
        for (Meeting meeting : getMeetings()) {
            for (Race race : meeting.getRaces()) {
                if (race.isQuinteEvent()) {
                    return meeting;
                }
            }
        }
        return null;
    }

}
