/*
 * Lists bet kinds and maps web service codes to them. Lookup goes by constant name, so a code
 * equal to a name gives that constant and anything else gives INCONNU. The regional variants share
 * their base code and are chosen only from the audience.
 */
package fr.obteto.turf.model;

import timber.log.Timber;

/**
 * Type of bets.
 * <p/>
 * REGIONAL plus can have a different id from "regular" plus.
 */
public enum BetType {
    /**
     * Each constant keeps its web service code; QUARTE_PLUS_REGIONAL, MULTI_REGIONAL and
     * MINI_MULTI_REGIONAL reuse their base type's code, and INCONNU has none.
     */
    SIMPLE_GAGNANT("SIMPLE_GAGNANT"), SIMPLE_PLACE("SIMPLE_PLACE"), COUPLE_GAGNANT("COUPLE_GAGNANT"), COUPLE_PLACE("COUPLE_PLACE"), COUPLE_ORDRE(
            "COUPLE_ORDRE"), COUPLE_ORDRE_INTERNATIONAL("COUPLE_ORDRE_INTERNATIONAL"), DEUX_SUR_QUATRE("DEUX_SUR_QUATRE"), TRIO("TRIO"), TRIO_ORDRE(
            "TRIO_ORDRE"), TRIO_ORDRE_INTERNATIONAL("TRIO_ORDRE_INTERNATIONAL"), TIERCE("TIERCE"), QUARTE_PLUS("QUARTE_PLUS"), QUARTE_PLUS_REGIONAL(
            "QUARTE_PLUS"), QUINTE_PLUS("QUINTE_PLUS"), CLASSIC_TIERCE("CLASSIC_TIERCE"), MULTI("MULTI"), MULTI_REGIONAL("MULTI"), PICK5(
            "PICK5"), MINI_MULTI("MINI_MULTI"), MINI_MULTI_REGIONAL("MINI_MULTI"), INCONNU(null);

    private static final String TAG = "BetType";
    private static final String REGIONAL_AUDIENCE = "REGIONAL";

    private String betCode;

    BetType(String betCode) {
        this.betCode = betCode;
    }

    public static BetType fromWsStatus(String wsStatus) {
        return fromWsStatus(wsStatus, null);
    }

    /**
     * The audience check is written so that a null audience simply means not regional. Example:
     * ("MULTI", "REGIONAL") gives MULTI, then MULTI_REGIONAL; ("TRIO", "REGIONAL") stays TRIO; a
     * null code gives INCONNU whatever the audience.
     */
    public static BetType fromWsStatus(String wsStatus, String audience) {
        BetType type = INCONNU;

        if (wsStatus != null) {
            try {
                type = valueOf(wsStatus);
            } catch (final IllegalArgumentException e) {
                Timber.w("Unknown BetType: %s", wsStatus, e);
            }

            // We have a regional bet
            if (REGIONAL_AUDIENCE.equals(audience)) {
                switch (type) {
                    case QUARTE_PLUS:
                        type = QUARTE_PLUS_REGIONAL;
                        break;
                    case MULTI:
                        type = MULTI_REGIONAL;
                        break;
                    default:
                        break;
                }
            }
        }

        return type;
    }

    public String getBetCode() {
        return betCode;
    }
}
