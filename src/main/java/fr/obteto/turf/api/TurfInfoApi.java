package fr.obteto.turf.api;

import fr.obteto.turf.model.ActiveSchedule;
import fr.obteto.turf.model.MoneyBox;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * API providing access to some TurfInfo services.
 */
public interface TurfInfoApi {

    /**
     * Get the currently active schedule.
     */
    @GET("/programme/actif") void getActiveSchedule(Callback<ActiveSchedule> activeSchedule);

    /**
     * Get the active schedule for a given date.
     */
    @GET("/programme/{scheduleDate}") void getActiveScheduleForDate(@Path("scheduleDate") String scheduleDate,
            Callback<ActiveSchedule> activeSchedule);

    /**
     * Get the moneybox for a given date.
     */
    @GET("/tirelire/{moneyBoxDate}") void getMoneyBox(@Path("moneyBoxDate") String moneyBoxDate, Callback<MoneyBox> moneybox);
}
