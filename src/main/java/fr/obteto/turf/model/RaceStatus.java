package fr.obteto.turf.model;

import fr.obteto.turf.core.misc.Time;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each constant lists the web service statuses it stands for. RUNNING_SOON's only entry is the
 * empty string, so it is mostly reached through getRealStatus.
 */
public enum RaceStatus {

    /** Race is upcoming */
    UPCOMING(Header.LVL_1, "NOUVELLE_TIRELIRE"),
    /** Programmed status, bet opened */
    SCHEDULED(Header.LVL_1, "PROGRAMMEE", "ROUGE_AUX_PARTANTS", "JOKEYS_MONTENT_A_CHEVAL", "CHEVAUX_ENTRENT_EN_PISTE", "COURSE_ARRETEE", "DEBUT_COURSE", "PROGRAMME_EN_VENTE", "QUINTE_EN_VENTE"),
    /** The race is starting soon */
    RUNNING_SOON(Header.LVL_2, ""),
    /** Start imminent */
    START_IMMINENT(Header.LVL_2, "CHEVAUX_SOUS_ORDRES", "DEPART_DANS_TROIS_MINUTES", "FAUX_DEPART"),
    /** Running. */
    STARTED(Header.LVL_2, "DEPART", "DEPART_CONFIRME", "DEPART_CONFIRME_SUITE_A_UN_FAUX_DEPART"),
    /** Race has been canceled */
    CANCELED(Header.LVL_3, "COURSE_ANNULEE"),
    /** Race is temporary finished */
    TEMPORARY_FINISHED(Header.LVL_3, "ARRIVEE_PROVISOIRE", "ARRIVEE_PROVISOIRE_NON_VALIDEE", "ARRIVEE_PROVISOIRE_AVEC_PHOTO"),
    /** Race is finished */
    FINISHED(Header.LVL_3, "FIN_COURSE", "ARRIVEE_DEFINITIVE", "ARRIVEE_DEFINITIVE_COMPLETE"),
    /** Race has been reported */
    REPORTED(Header.LVL_1, "REPORT_DANS_MEME_GROUPE");

    /** Race status used by the WS */
    private List<String> statusesFromWs;

    /**
     * Header level
     */
    private Header headerLevel;

    RaceStatus(Header headerLevel, String... statusesFromWs) {
        this.headerLevel = headerLevel;
        this.statusesFromWs = statusesFromWs != null ? Arrays.asList(statusesFromWs) : Collections.<String> emptyList();
    }

    /**
     * Finds the real status of the race (depending on the departure time)
     *
     * @return The real race status
     */
    public RaceStatus getRealStatus(long gapBeforeNextRace) {
        RaceStatus realStatus = this;

        if (realStatus == RaceStatus.SCHEDULED) {
            // Only SCHEDULED is refined. A gap of up to 2.5 min gives START_IMMINENT, and up to
            // 15 min gives RUNNING_SOON. A departure already past gives a negative gap, hence
            // START_IMMINENT.
            if (gapBeforeNextRace <= Time.TWO_AND_HALF_MINUTES_MILLIS) {
                realStatus = RaceStatus.START_IMMINENT;
            } else if (gapBeforeNextRace <= Time.QUARTER_HOUR_MILLIS) {
                realStatus = RaceStatus.RUNNING_SOON;
            }
        }

        return realStatus;
    }

    /** @return The level of the header */
    public int getHeaderLevel() {
        return headerLevel.getLevel();
    }

    /** Enum helpers Find the race status possible value from the WS */
    public static RaceStatus fromWsStatus(String wsStatus) {
        for (RaceStatus status : RaceStatus.values()) {
            // Declaration order decides which constant wins, and an empty string maps to
            // RUNNING_SOON.
            if (status.statusesFromWs.contains(wsStatus)) {
                return status;
            }
        }

        // Unknown or null statuses fall back to SCHEDULED.
        return SCHEDULED;
    }

    /** @return true if the user can bet on the given race */
    public static boolean isBettable(RaceStatus raceStatus) {
        // A null status is never bettable.
        return raceStatus != null
            && (raceStatus == RaceStatus.SCHEDULED || raceStatus == RaceStatus.RUNNING_SOON
            || raceStatus == RaceStatus.REPORTED || raceStatus == RaceStatus.START_IMMINENT);
    }

    public static boolean isFinished(RaceStatus raceStatus) {
        return raceStatus != null && (raceStatus == RaceStatus.TEMPORARY_FINISHED || raceStatus == FINISHED);
    }
}
