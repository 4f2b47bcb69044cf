/*
 * Background service that builds the highlight cards and publishes them as a sticky
 * HighlightsRaceInfoUpdatedEvent. Each intent clears the loader map, fetches the highlight list
 * and creates a QuinteLoader for a QUINTE highlight. Loaders fetch schedules and money boxes
 * through chained Retrofit callbacks and report through terminate, which calls
 * checkAllDataIsLoaded; that method posts only once every registered loader is loaded. A
 * QuinteLoader may register a TomorrowQuinteLoader while it runs, and that loader's data is folded
 * into today's card.
 */
package fr.obteto.turf.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import de.greenrobot.event.EventBus;

import fr.obteto.turf.TurfApplication;
import fr.obteto.turf.bus.highlight.HighlightsRaceInfoUpdatedEvent;
import fr.obteto.turf.core.misc.Compatibility;
import fr.obteto.turf.model.ActiveSchedule;
import fr.obteto.turf.model.Meeting;
import fr.obteto.turf.model.MoneyBox;
import fr.obteto.turf.model.RaceStatus;
import fr.obteto.turf.model.highlights.Highlight;
import fr.obteto.turf.model.highlights.HighlightKind;
import fr.obteto.turf.model.highlights.HighlightRaceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in a service on a separate
 * handler thread.
 */
public class HighlightIntentService extends IntentService {

	private static final String TAG = "HighlightIntentService";
	public static final boolean SUCCESS = true;
	public static final String TODAY_QUINTE = "quinte";
	public static final boolean ERROR = false;
	private static final String TOMORROW_QUINTE = "quinteTomorrow";
	private static final String PROMOTION = "promotion";
	private static final String SCHEDULE_DATE = "fr.obteto.turf.SCHEDULE_DATE";
	private Date scheduleDate;
	/**
	 * One handler instance per service, reused for every intent.
	 */
	private Callback<Highlight[]> mHighlightsHandler = new HighlightsHandler();
	/**
	 * Loaders keyed by TODAY_QUINTE or TOMORROW_QUINTE; a second put under the same key replaces
	 * the earlier loader.
	 */
	private Map<String, Highlightable> highlightableMap = new ConcurrentHashMap<String, Highlightable>();

	public HighlightIntentService() {
		// The name only labels the IntentService worker thread.
		super("HighlightIntentService");
		resetData();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Clears loaders left by the previous intent so that their results are not posted again.
		resetData();

		Timber.d("Starting service");

		// Defaults to the current time when the intent carries no SCHEDULE_DATE extra.
		scheduleDate = new Date(intent.getLongExtra(SCHEDULE_DATE, new Date().getTime()));

		// Returns at once; the rest runs in HighlightsHandler, and on failure nothing is posted.
		TurfApplication.drupalApi.getHighlights(mHighlightsHandler);
	}

	private void handleHighlights() {
		Highlightable quinteLoader;
		Timber.d("Highlights loaded");

		// Reads the static list that HighlightsHandler.success has just stored.
		for (Highlight h : TurfApplication.highlights) {
			Timber.d("Highlight %s", h.getKind());
			// A null kind must not reach the switch, which would throw on it.
			if (h.getKind() == null) {
				continue;
			}
			// Only QUINTE builds a loader and every other kind is skipped; several QUINTE entries
			// leave just the last loader in the map.
			switch (h.getKind()) {
				case QUINTE:
					quinteLoader = new QuinteLoader();
					// The highlight's order becomes the sort key used in checkAllDataIsLoaded.
					quinteLoader.data.setOrder(h.getOrder());
					highlightableMap.put(TODAY_QUINTE, quinteLoader);
					break;
				default:
					break;
			}
		}

		for (Map.Entry<String, Highlightable> task : highlightableMap.entrySet()) {
			// Each execute only starts an asynchronous request, so the loop ends before any loader
			// terminates.
			task.getValue().execute();
		}
		// Without a loader nothing would terminate: post the empty result now.
		if (highlightableMap.isEmpty()) {
			checkAllDataIsLoaded();
		}
	}

	private void resetData() {
		highlightableMap.clear();
	}

	/**
	 * Called after every terminate, or once when no loader was made, and returns until all
	 * registered loaders are loaded. Failed loaders are left out. The tomorrow entry is never
	 * added by itself: while visiting today's entry, its amount and date are copied onto today's
	 * info, and it is appended only when on sale. Posts once per moment when all loaders are
	 * done, so a loader registered later causes another post.
	 */
	private void checkAllDataIsLoaded() {
		Highlightable loader;
		Set<String> excludeKeys = new HashSet<>();
		excludeKeys.add(TOMORROW_QUINTE);

		List<HighlightRaceInfo> sortedData = new ArrayList<HighlightRaceInfo>();

		for (Map.Entry<String, Highlightable> entry : highlightableMap.entrySet()) {
			// One unfinished loader ends the whole pass, and that loader's own terminate later
			// starts a new one.
			if (!entry.getValue().loaded) {
				Timber.d("Not fully loaded, %s", entry.getKey());
				return;
			}

			loader = entry.getValue();
			if (loader.taskSucceed && !excludeKeys.contains(entry.getKey())) {

				sortedData.add(loader.data);
				if (entry.getKey().equals(TODAY_QUINTE)) {
					Highlightable tomorrowQuinteLoader = highlightableMap.get(TOMORROW_QUINTE);
					// A failed tomorrow loader leaves today's card with its own amount and date.
					if (tomorrowQuinteLoader != null && tomorrowQuinteLoader.taskSucceed) {
						Meeting tomorrowMeeting = tomorrowQuinteLoader.data.getMeeting();
						if (tomorrowMeeting == null) { // No quinte meeting found for tomorrow
							// Marking it failed keeps later passes from using it; today's data was
							// already added above.
							tomorrowQuinteLoader.taskSucceed = false;
							continue;
						}
						// Today's card then shows tomorrow's amount and meeting date.
						loader.data.setAmount(tomorrowQuinteLoader.data.getAmount());
						loader.data.setMoneyBoxDate(tomorrowMeeting.getMeetingDate());
						if (tomorrowQuinteLoader.data.isOnSale()) {
							sortedData.add(tomorrowQuinteLoader.data);
						}
					}
				}
			}
		}

        Log.d(TAG, "Data loaded");
		Collections.sort(sortedData, new Comparator<HighlightRaceInfo>() {
			@Override
			public int compare(HighlightRaceInfo lhs, HighlightRaceInfo rhs) {
				// Sorts in ascending order; Integer.compareTo needs every order to be set, which
				// the loaders take from Highlight.getOrder.
				return lhs.getOrder().compareTo(rhs.getOrder());
			}
		});

        Log.d(TAG, "highlight count="+sortedData.size());
		// Posts an empty array when no loader succeeded.
		// Sticky, so that a home screen created later starts from the last result.
		EventBus.getDefault().postSticky(new HighlightsRaceInfoUpdatedEvent(sortedData.toArray(new HighlightRaceInfo[0])));
	}

	/**
	 * Shared state of one loader: loaded flips once terminate runs, taskSucceed holds the result,
	 * and data is the card it fills.
	 */
	private abstract class Highlightable {
		boolean loaded = false;
		boolean taskSucceed = false;
		HighlightRaceInfo data = new HighlightRaceInfo();

		abstract void execute();

		void terminate(boolean success) {
			Timber.d("Terminate %s taskSucceed=%s", getClass().getName(), success);
			// The flags are set before the check so that this loader already counts as done in it.
			loaded = true;
			taskSucceed = success;
			checkAllDataIsLoaded();
		}
	}

	private class HighlightsHandler implements Callback<Highlight[]> {

		@Override
		public void success(Highlight[] highlights, Response response) {
			Timber.d("Highlights loaded");
			TurfApplication.highlights = Arrays.asList(highlights);
			// handleHighlights reads the list from this static field.
			handleHighlights();
		}

		@Override
		public void failure(RetrofitError error) {
			// Only logs: no loader runs and no event is posted for this intent.
			Timber.d(error, "Error loading highlights");
		}
	}

	private class QuinteLoader extends Highlightable {

		private Callback<MoneyBox> mMoneyBoxHandler = new MoneyBoxHandler();
		private Callback<ActiveSchedule> mScheduleHandler = new ScheduleHandler();

		@Override
		public void execute() {
			Timber.d("Loading QuinteLoader schedule");
			// First step of the chain: today's schedule, then the money box, then possibly
			// tomorrow's loader.
			TurfApplication.turfInfoApi.getActiveSchedule(mScheduleHandler);
		}

		private class ScheduleHandler implements Callback<ActiveSchedule> {

			@Override
			public void success(ActiveSchedule activeSchedule, Response response) {
				// Without a quinte meeting today there is no card to show.
				if (activeSchedule != null && activeSchedule.getSchedule() != null && activeSchedule.getSchedule().getFirstQuinteMeeting() != null) {
					data.setRace(activeSchedule.getSchedule().getFirstQuinteRace());
					data.setMeeting(activeSchedule.getSchedule().getFirstQuinteMeeting());
					Log.d(TAG, "Loading QuinteLoader current moneyBox");
					// Requests the money box with an empty date argument; MoneyBoxHandler then
					// checks which day the answer is for.
					TurfApplication.turfInfoApi.getMoneyBox("", mMoneyBoxHandler);
				} else {
					terminate(HighlightIntentService.ERROR);
				}

			}

			@Override
			public void failure(RetrofitError error) {
				terminate(HighlightIntentService.ERROR);
			}
		}

		private class MoneyBoxHandler implements Callback<MoneyBox> {

			@Override
			public void success(MoneyBox moneyBox, Response response) {
				// A null body counts as failure.
				if (moneyBox != null) {
					data.setKind(HighlightKind.QUINTE);

					// Non-null here, because ScheduleHandler requests the money box only after
					// setting a meeting.
					Date meetingDate = data.getMeeting().getMeetingDate();
					// The box matches the quinte meeting's day: its plus number is kept, but
					// amount and date are taken only on a first answer, so a refetched box keeps
					// the values set below.
					if (Compatibility.isSameDay(moneyBox.getDate(), meetingDate)) {
						data.setPlusNumber(moneyBox.getPlusNumber());

						if (data.getMoneyBoxDate() == null) {
							data.setAmount(moneyBox.getAmount());
							data.setCurrentDay(true);
							data.setMoneyBoxDate(moneyBox.getDate());
						}
						terminate(HighlightIntentService.SUCCESS);

					} else {
						// On the first mismatch it asks again for the meeting's own date; a second
						// mismatch just ends the loader as a success.
						if (data.getMoneyBoxDate() == null) {
							Log.d(TAG, "Loading Quinte current moneyBox");
							TurfApplication.turfInfoApi.getMoneyBox(TurfApplication.DATE_FORMAT.format(meetingDate), mMoneyBoxHandler);
						} else {
							terminate(HighlightIntentService.SUCCESS);
						}
						data.setMoneyBoxDate(moneyBox.getDate());
						data.setAmount(moneyBox.getAmount());

						// A status other than UPCOMING registers a tomorrow loader; putting it in
						// the map before execute makes checkAllDataIsLoaded wait for it.
						if (moneyBox.getStatus() != null && !moneyBox.getStatus().equals(RaceStatus.UPCOMING)) {
							TomorrowQuinteLoader tqLoader = new TomorrowQuinteLoader(moneyBox);
							// Shares today's order so that both cards sort side by side.
							tqLoader.data.setOrder(data.getOrder());
							highlightableMap.put(TOMORROW_QUINTE, tqLoader);
							tqLoader.execute();
						}
					}

				} else {
					terminate(HighlightIntentService.ERROR);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				terminate(HighlightIntentService.ERROR);

			}

		}

	}

	/**
	 * Local device time plus one calendar day, formatted for the tomorrow schedule request.
	 */
	private Date tomorrow() {
		Calendar today = Calendar.getInstance();
		today.add(Calendar.DAY_OF_YEAR, 1);
		return today.getTime();
	}

	private class TomorrowQuinteLoader extends Highlightable {

		private Callback<ActiveSchedule> mTomorrowScheduleHandler = new TomorrowScheduleHandler();

		/**
		 * Seeds the card from today's money box. onSale is set true here and nothing shown clears
		 * it, so checkAllDataIsLoaded appends this card whenever tomorrow's meeting was found.
		 */
		public TomorrowQuinteLoader(MoneyBox moneyBox) {
			data.setAmount(moneyBox.getAmount());
			data.setOnSale(true);
			data.setPlusNumber(moneyBox.getPlusNumber());
			data.setCurrentDay(false);
			data.setKind(HighlightKind.QUINTE_NEXT_DAY);
		}

		@Override
		public void execute() {
			TurfApplication.turfInfoApi.getActiveScheduleForDate(TurfApplication.DATE_FORMAT.format(tomorrow()),
					mTomorrowScheduleHandler);
		}

		private class TomorrowScheduleHandler implements Callback<ActiveSchedule> {
			@Override
			public void success(ActiveSchedule activeSchedule, Response response) {
				if (activeSchedule == null || activeSchedule.getSchedule() == null) {
					terminate(ERROR);
					return;
				}
				// The meeting may be null; checkAllDataIsLoaded then marks this loader failed.
				data.setMeeting(activeSchedule.getSchedule().getFirstQuinteMeeting());
				data.setRace(activeSchedule.getSchedule().getFirstQuinteRace());
				// The schedule date replaces the money box date on the tomorrow card.
				data.setMoneyBoxDate(activeSchedule.getSchedule().getDate());
				terminate(SUCCESS);

			}

			@Override
			public void failure(RetrofitError error) {
				terminate(ERROR);
			}

		}

	}

}
