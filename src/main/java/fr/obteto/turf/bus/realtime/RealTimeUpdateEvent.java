package fr.obteto.turf.bus.realtime;

/**
 * Event send when one or several screens has to refresh its datas from WS because some real time events occurred.
 */
public class RealTimeUpdateEvent {

    // Target constants
    public static final int ALL = 1;
    /**
     * Values of target. ALL and HOME are the only ones defined.
     */
    public static final int HOME = 2;

    public final int target;
    public final int meetingNumber;
    public final int raceNumber;

    /**
     * Constructor for any events.
     */
    public RealTimeUpdateEvent(int target) {
        // Both meetingNumber and raceNumber are -1 when the event carries no meeting or race.
        this(target, -1, -1);
    }

    /**
     * Constructor for filtering events on a specific meeting.
     */
    public RealTimeUpdateEvent(int target, int meetingNumber, int raceNumber) {
        this.target = target;
        this.meetingNumber = meetingNumber;
        this.raceNumber = raceNumber;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when target, meeting and race all match, whatever the instance.
        return this == o || !(o == null || getClass() != o.getClass()) && meetingNumber == ((RealTimeUpdateEvent) o).meetingNumber
                && raceNumber == ((RealTimeUpdateEvent) o).raceNumber && target == ((RealTimeUpdateEvent) o).target;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal events hash alike.
        int result = target;
        result = 31 * result + raceNumber;
        result = 31 * result + meetingNumber;
        return result;
    }
}
