/*
 * Reads JSON through the app's Jackson-based Retrofit converter into the schedule, highlight,
 * money box and real-time message models. It then checks the rules those models apply: status,
 * style and bet mapping with fallbacks for unknown values, sorting of races by departure,
 * finish-order text, bet-event icons, parcel round trips and concurrent reads of the sorted race
 * list. Race JSON comes from TestSupport's builders. Each schedule holds a single meeting, number
 * 1 at PAU, dated one minute before the instance's clock reading.
 */
package fr.obteto.turf.model;

import static fr.obteto.turf.TestSupport.MINUTE;
import static fr.obteto.turf.TestSupport.bet;
import static fr.obteto.turf.TestSupport.meeting;
import static fr.obteto.turf.TestSupport.programme;
import static fr.obteto.turf.TestSupport.race;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import fr.obteto.turf.R;
import fr.obteto.turf.core.misc.JacksonConverter;
import fr.obteto.turf.model.highlights.Highlight;
import fr.obteto.turf.model.highlights.HighlightKind;
import fr.obteto.turf.model.highlights.HighlightRaceInfo;
import fr.obteto.turf.model.realtime.RealTimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.Date;

import retrofit.mime.TypedByteArray;

/** The wire models as the app's Jackson converter reads them, and the rules they carry. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * One clock reading per test instance, so every date built in a test shares the same base and
     * compares exactly after the round trip through JSON.
     */
    private final long mNow = System.currentTimeMillis();

    @SuppressWarnings("unchecked")
    private static <T> T read(String json, Type type) throws Exception {
        // fromBody reads the bytes as a response body of the given type. The unchecked cast lets
        // each caller assign the result to the type it asked for.
        return (T) new JacksonConverter().fromBody(new TypedByteArray("application/json", json.getBytes(StandardCharsets.UTF_8)), type);
    }

    private Schedule schedule(String... races) throws Exception {
        // Wraps the races in a programme dated now with meeting number 1, so getMeetings().get(0)
        // and getMeetingByInternalNumber(1) both find that meeting.
        ActiveSchedule active = read(programme(mNow, meeting(1, mNow - MINUTE, "PAU", races)), ActiveSchedule.class);
        return active.getSchedule();
    }

    @Test
    public void programmeIsReadWithStatusesStylesBetsAndDates() throws Exception {
        // Races are given out of time order. Order 2 leaves in 60 minutes, order 1 left 60 minutes
        // ago and order 3 leaves in 90 minutes, so sorting by date gives orders 1, 2, 3.
        Schedule schedule = schedule(
                race(1, 2, mNow + 60 * MINUTE, "QUINTE_EN_VENTE", "STEEPLECHASE", "{\"codePari\":\"QUARTE_PLUS\",\"audience\":\"REGIONAL\"}", "null"),
                race(1, 1, mNow - 60 * MINUTE, "ARRIVEE_PROVISOIRE_AVEC_PHOTO", "attele", bet("NOUVEAU"), "[[\"4\"]]"),
                race(1, 3, mNow + 90 * MINUTE, "INCONNU_DU_SERVICE", "PLAT", "", "null"));
        Meeting meeting = schedule.getMeetings().get(0);
        assertEquals("PAU", meeting.getRaceTrack().getShortLabel());
        assertEquals(new Date(mNow - MINUTE), meeting.getMeetingDate());

        Race finished = schedule.getRaceSortByDateAt(0), next = schedule.getRaceSortByDateAt(1);
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(finished.getInternalRaceOrder(), next.getInternalRaceOrder(),
                schedule.getRaceSortByDateAt(2).getInternalRaceOrder()));
        assertEquals(meeting.getMeetingDate(), finished.getMeetingDate());
        assertEquals(RaceStatus.TEMPORARY_FINISHED, finished.getStatus());
        // The style was sent in lower case as "attele", and the bet code "NOUVEAU" is unknown, so
        // both read as INCONNU.
        assertEquals(RaceStyle.INCONNU, finished.getStyle());
        assertEquals(BetType.INCONNU, finished.getBets().get(0).getBetType());
        assertEquals(RaceStatus.SCHEDULED, next.getStatus());
        assertEquals(RaceStyle.STEEPLECHASE, next.getStyle());
        // A QUARTE_PLUS code with REGIONAL audience reads as the single combined type
        // QUARTE_PLUS_REGIONAL.
        assertEquals(BetType.QUARTE_PLUS_REGIONAL, next.getBets().get(0).getBetType());
        // Order 3's status string is not one the enum knows, and it reads as SCHEDULED.
        assertEquals(RaceStatus.SCHEDULED, schedule.getRaceSortByDateAt(2).getStatus());
        assertEquals(new Date(mNow + 60 * MINUTE), next.getDepartureDate());
        assertEquals(meeting, schedule.getMeetingByInternalNumber(1));

        // Index 1 of the sorted list is the race 60 minutes ahead, the first one after the race
        // that has already finished.
        assertEquals(1, schedule.getNextRunningRacePosition());
        assertEquals(1, schedule.getNextRunningCoursePosition());
        assertEquals(next, schedule.getNextRunningRace());
        // A body without a programme key gives a null schedule rather than a failed read, and the
        // unknown key is ignored.
        assertNull(((ActiveSchedule) read("{\"inconnu\":1}", ActiveSchedule.class)).getSchedule());
    }

    @Test
    public void scheduledStatusIsRefinedByTheTimeLeftBeforeDeparture() {
        // Thresholds are in milliseconds of time left. Up to 150000, including negative values, a
        // scheduled race is START_IMMINENT. From 150001 to 900000 it is RUNNING_SOON. Above 900000
        // it stays SCHEDULED. REPORTED comes back unchanged.
        assertEquals(RaceStatus.START_IMMINENT, RaceStatus.SCHEDULED.getRealStatus(-1000));
        assertEquals(RaceStatus.START_IMMINENT, RaceStatus.SCHEDULED.getRealStatus(150000));
        assertEquals(RaceStatus.RUNNING_SOON, RaceStatus.SCHEDULED.getRealStatus(150001));
        assertEquals(RaceStatus.RUNNING_SOON, RaceStatus.SCHEDULED.getRealStatus(900000));
        assertEquals(RaceStatus.SCHEDULED, RaceStatus.SCHEDULED.getRealStatus(900001));
        assertEquals(RaceStatus.REPORTED, RaceStatus.REPORTED.getRealStatus(1000));
        // An empty status string gives RUNNING_SOON while null gives SCHEDULED, so the two are not
        // interchangeable.
        assertEquals(RaceStatus.RUNNING_SOON, RaceStatus.fromWsStatus(""));
        assertEquals(RaceStatus.SCHEDULED, RaceStatus.fromWsStatus(null));
        assertEquals(RaceStatus.UPCOMING, RaceStatus.fromWsStatus("NOUVELLE_TIRELIRE"));
        // Both predicates accept null; isBettable returns false for it.
        assertTrue(RaceStatus.isBettable(RaceStatus.START_IMMINENT) && !RaceStatus.isBettable(RaceStatus.STARTED) && !RaceStatus.isBettable(null));
        assertTrue(RaceStatus.isFinished(RaceStatus.TEMPORARY_FINISHED) && !RaceStatus.isFinished(RaceStatus.CANCELED));
        assertEquals(2, RaceStatus.CANCELED.getHeaderLevel());
    }

    @Test
    public void finishOrderShowsFivePlacesWithTiesAndNothingWithoutOrder() throws Exception {
        // The first order has six places with a three-way tie in second. Tied runners are joined
        // by " / " and places by " - ", and only five places are kept, so the trailing "5" is
        // dropped. A null order and an empty array both give "". Departures one millisecond apart
        // keep date order equal to race order.
        Schedule schedule = schedule(
                race(1, 1, mNow, "FIN_COURSE", "PLAT", "", "[[\"3\"],[\"7\",\"12\",\"2\"],[\"1\"],[\"9\"],[\"4\"],[\"5\"]]"),
                race(1, 2, mNow + 1, "FIN_COURSE", "PLAT", "", "null"),
                race(1, 3, mNow + 2, "FIN_COURSE", "PLAT", "", "[]"));
        assertEquals("3 - 7 / 12 / 2 - 1 - 9 - 4", schedule.getRaceSortByDateAt(0).getFinishOrder());
        assertEquals("", schedule.getRaceSortByDateAt(1).getFinishOrder());
        assertEquals("", schedule.getRaceSortByDateAt(2).getFinishOrder());
    }

    @Test
    public void quintePlusOutranksPickFiveAmongBetEvents() throws Exception {
        // Race 1 sells both PICK5 and QUINTE_PLUS and shows only the quinté icon. Race 2 shows the
        // pick-five icon. TRIO is no bet event, so race 3 has none and its resource id is -1.
        Schedule schedule = schedule(
                race(1, 1, mNow, "PROGRAMMEE", "PLAT", bet("PICK5") + "," + bet("QUINTE_PLUS"), "null"),
                race(1, 2, mNow + 1, "PROGRAMMEE", "PLAT", bet("PICK5"), "null"),
                race(1, 3, mNow + 2, "PROGRAMMEE", "PLAT", bet("TRIO"), "null"));
        assertEquals(R.drawable.ic_quinte_plus, schedule.getRaceSortByDateAt(0).getBetEventResId());
        assertEquals(R.drawable.ic_pick_five, schedule.getRaceSortByDateAt(1).getBetEventResId());
        assertFalse(schedule.getRaceSortByDateAt(2).hasBetEvent());
        assertEquals(-1, schedule.getRaceSortByDateAt(2).getBetEventResId());
        assertEquals(Arrays.asList(R.drawable.ic_quinte_plus, R.drawable.ic_pick_five), schedule.getMeetings().get(0).getBetEvents());
        assertEquals(schedule.getRaceSortByDateAt(0), schedule.getFirstQuinteRace());
    }

    @Test
    public void highlightKindsMoneyBoxAndRealTimeMessagesAreRead() throws Exception {
        // "QuinteNextDay" maps to QUINTE_NEXT_DAY and its extra field is ignored. The unknown
        // string "pub" and the number 3 both become UNKNOWN instead of failing the read.
        Highlight[] highlights = read("[{\"typeDeMiseEnAvant\":\"QuinteNextDay\",\"extra\":1},{\"typeDeMiseEnAvant\":\"pub\"},"
                + "{\"typeDeMiseEnAvant\":3}]", Highlight[].class);
        assertEquals(HighlightKind.QUINTE_NEXT_DAY, highlights[0].getKind());
        assertEquals(HighlightKind.UNKNOWN, highlights[1].getKind());
        assertEquals(HighlightKind.UNKNOWN, highlights[2].getKind());

        // The nested course object supplies race number 4. The status uses the same mapping as
        // races, so NOUVELLE_TIRELIRE is UPCOMING.
        MoneyBox moneyBox = read("{\"montant\":1500,\"date\":" + mNow + ",\"statut\":\"NOUVELLE_TIRELIRE\",\"course\":{\"numeroCourse\":4}}", MoneyBox.class);
        assertEquals(Long.valueOf(1500), moneyBox.getAmount());
        assertEquals(RaceStatus.UPCOMING, moneyBox.getStatus());
        assertEquals(4, moneyBox.getRace().getRaceNumber());

        // The context has no course field, so raceNumber keeps -1.
        RealTimeMessage[] messages = read("[{\"type\":\"COURSE\",\"context\":{\"dateProgramme\":" + mNow + ",\"reunion\":2}}]", RealTimeMessage[].class);
        assertEquals("COURSE", messages[0].type);
        assertEquals(2, messages[0].context.meetingNumber);
        assertEquals(-1, messages[0].context.raceNumber);
    }

    /**
     * The data position must go back to 0 after writing, or createFromParcel would start reading
     * past what was written.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void racesMeetingsAndHighlightInfosSurviveParcels() throws Exception {
        // One race with a regional MULTI bet allowing flexi values 25 and 50, and a two-place
        // finish order with a tie in second.
        Schedule schedule = schedule(race(1, 4, mNow, "ARRIVEE_DEFINITIVE", "MONTE",
                "{\"codePari\":\"MULTI\",\"audience\":\"REGIONAL\",\"valeursFlexiAutorisees\":[25,50]}", "[[\"3\"],[\"7\",\"12\"]]"));
        Race race = schedule.getRaceSortByDateAt(0);
        HighlightRaceInfo info = new HighlightRaceInfo();
        info.setRace(race);
        info.setMeeting(schedule.getMeetings().get(0));
        info.setKind(HighlightKind.QUINTE);
        info.setAmount(1234567L);
        info.setOrder(2);
        info.setMoneyBoxDate(new Date(mNow));

        // The copy goes through writeToParcel and CREATOR. The checks below therefore need every
        // field, including the nested race and meeting, to be read back in the order it was
        // written.
        HighlightRaceInfo copy = roundTrip(info, HighlightRaceInfo.CREATOR);
        Race raceCopy = copy.getRace();
        assertEquals(race, raceCopy);
        // ARRIVEE_DEFINITIVE reads as FINISHED and keeps that status after the trip.
        assertEquals(RaceStatus.FINISHED, raceCopy.getStatus());
        assertEquals(RaceStyle.MONTE, raceCopy.getStyle());
        assertEquals("3 - 7 / 12", raceCopy.getFinishOrder());
        assertEquals(BetType.MULTI_REGIONAL, raceCopy.getBets().get(0).getBetType());
        assertEquals(Arrays.asList(25, 50), raceCopy.getBets().get(0).getAvailableFlexiLvls());
        assertEquals("PAU", copy.getMeeting().getRaceTrack().getShortLabel());
        // The copied meeting still holds its race, equal to the original.
        assertEquals(race, copy.getMeeting().getRaces().get(0));
        assertEquals(Long.valueOf(1234567), copy.getAmount());
        assertEquals(Integer.valueOf(2), copy.getOrder());
        assertEquals(new Date(mNow), copy.getMoneyBoxDate());
        assertEquals(HighlightKind.QUINTE, copy.getKind());
    }

    @Test
    public void racesAskedFromTwoThreadsAtOnceComeWholeAndSorted() throws Exception {
        // Each race leaves one minute earlier than the one before it, so sorting by date reverses
        // them. The earliest is order 19999, at mNow minus 19999 minutes.
        String[] races = new String[20000];
        for (int i = 0; i < races.length; i++) {
            races[i] = race(1, i, mNow - i * MINUTE, "PROGRAMMEE", "PLAT", "", "null");
        }
        // Each of the ten rounds builds a fresh schedule whose sorted list has not been asked for
        // yet. The barrier releases both threads together.
        for (int round = 0; round < 10; round++) {
            Schedule schedule = schedule(races);
            CyclicBarrier start = new CyclicBarrier(2);
            Callable<List<Race>> asker = () -> {
                start.await();
                // The copy is taken on the worker thread, so a list still being filled by the
                // other thread would show as a wrong size or a wrong first race.
                return new ArrayList<>(schedule.getRacesSortByDate());
            };
            ExecutorService threads = Executors.newFixedThreadPool(2);
            for (Future<List<Race>> answer : threads.invokeAll(Arrays.asList(asker, asker))) {
                List<Race> sorted = answer.get();
                assertEquals(races.length, sorted.size());
                assertEquals(mNow - (races.length - 1) * MINUTE, sorted.get(0).getDepartureTime());
            }
            threads.shutdown();
        }
    }
}
