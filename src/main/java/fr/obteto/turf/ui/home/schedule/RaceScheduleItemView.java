/*
 * Renders one race row of the schedule: a header with the race title and a departure slot, plus a
 * line of race details. bind fills each part from a Race. bindRaceStatus can be called on its own
 * to refresh only the parts that depend on status, namely the header background level and the
 * departure text and color, as the race approaches. ButterKnife binds the views once the layout
 * finishes inflating.
 */
package fr.obteto.turf.ui.home.schedule;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.obteto.turf.R;
import fr.obteto.turf.model.Meeting;
import fr.obteto.turf.model.Race;
import fr.obteto.turf.model.RaceStatus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class RaceScheduleItemView extends RelativeLayout {

    /**
     * Formats departure times as hours, a literal h, then minutes, for example 14h05.
     */
    protected static final DateFormat FORMATTER = new SimpleDateFormat("HH'h'mm", Locale.getDefault());
    protected static final DateFormat RUNNING_SOON_FORMATTER =
            new SimpleDateFormat("mm:ss 'min'", Locale.getDefault());

    static {
        // GMT keeps any time zone offset out, so a gap formatted as milliseconds reads as a
        // duration: 125000 ms shows as 02:05 min.
        RUNNING_SOON_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @InjectView(R.id.header_container)  View mBackground;
    @InjectView(R.id.header_title)      protected TextView mRaceTitleTxtView;
    @InjectView(R.id.departure_time)    protected TextView mRaceDepartureTimeTxtView;
    @InjectView(R.id.race_details)      TextView mRaceDetailsTxtView;
    @InjectView(R.id.race_type)         protected TextView mRaceTypeTxtView;
    @InjectView(R.id.race_finish_order) TextView mRaceFinishOrderTxtView;
    @InjectView(R.id.race_bet_event)    ImageView mRaceBetEventImgView;


    /*
     * Constructor
     */

    public RaceScheduleItemView(final Context context) {
        super(context);
    }

    public RaceScheduleItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    /*
     * View methods
     */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The injected fields stay null until this runs, so bind must not be called before
        // inflation ends.
        ButterKnife.inject(this);
    }


    /*
     * Public methods
     */

    public void bind(final Meeting meeting, final Race race) {
        bindTitle(race);
        bindRaceType(race);
        bindBetEvent(race);
        bindRaceStatus(race);
        bindRaceDetails(race);
    }

    protected void bindTitle(final Race race) {
        mRaceTitleTxtView.setText(
                getResources().getString(R.string.race_title_without_meeting, race.getExternalRaceOrder()));
    }

    private void bindRaceType(final Race race) {
        mRaceTypeTxtView.setText(race.getShortLabel());
    }

    private void bindBetEvent(final Race race) {
        // GONE rather than INVISIBLE, so the icon takes no layout space when the race has no bet
        // event.
        final int betEventVisibility = (race.hasBetEvent() ? VISIBLE : GONE);

        if (race.hasBetEvent()) {
            mRaceBetEventImgView.setImageResource(race.getBetEventResId());
        }
        mRaceBetEventImgView.setVisibility(betEventVisibility);
    }

    public void bindRaceStatus(final Race race) {
        final Context context;
        final RaceStatus raceStatus;

        context = getContext();
        raceStatus = race.getStatus();
        // The status picks a level on the header's background drawable, so a level-based
        // background can change its look for each status.
        mBackground.getBackground().setLevel(raceStatus.getHeaderLevel());
        updateDepartureTime(race, context, raceStatus);
    }

    private void updateDepartureTime(final Race race, final Context context, final RaceStatus raceStatus) {
        // A status outside these cases leaves the text null and the color 0.
        int color = 0;
        CharSequence departureTime = null;

        switch (raceStatus) {
            case SCHEDULED:
                // Scheduled and reported races show the clock time through FORMATTER, while
                // running-soon races show the remaining gap instead.
                departureTime = FORMATTER.format(race.getDepartureDate());
                color = context.getResources().getColor(R.color.scheduled_race_header);
                break;
            case RUNNING_SOON:
                departureTime =
                        Html.fromHtml(context.getString(R.string.race_running_soon,
                                RUNNING_SOON_FORMATTER.format(race.getGap())));
                color = context.getResources().getColor(R.color.running_soon_race_header);
                break;
            case START_IMMINENT:
                departureTime = context.getString(R.string.race_imminent_start);
                color = context.getResources().getColor(R.color.running_soon_race_header);
                break;
            case STARTED:
                departureTime = Html.fromHtml(context.getString(R.string.race_started));
                color = context.getResources().getColor(R.color.running_soon_race_header);
                break;
            case TEMPORARY_FINISHED:
            case FINISHED:
                departureTime = context.getString(R.string.race_finished);
                color = context.getResources().getColor(R.color.canceled_race_header);
                break;
            case CANCELED:
                departureTime = Html.fromHtml(context.getString(R.string.race_canceled));
                color = context.getResources().getColor(R.color.canceled_race_header);
                break;
            case REPORTED:
                departureTime = FORMATTER.format(race.getDepartureDate());
                color = context.getResources().getColor(R.color.green_pmu);
                break;
        }
        mRaceDepartureTimeTxtView.setText(departureTime);
        // The status color is applied to the race type text, not to the departure text.
        mRaceTypeTxtView.setTextColor(color);
    }

    private void bindRaceDetails(final Race race) {
        final CharSequence raceDetails, readyRunners;
        final Context context;
        final RaceStatus status;
        final boolean temporaryFinished, finished;

        context = getContext();
        status = race.getStatus();
        temporaryFinished = (status == RaceStatus.TEMPORARY_FINISHED);
        finished = (status == RaceStatus.FINISHED);

        // Finished races, final or temporary, show their finish order and a label telling which
        // kind it is. All other races hide the order and show style, distance and the count of
        // ready runners.
        if (temporaryFinished || finished) {
            raceDetails = context.getString(temporaryFinished ? R.string.race_temporary_finish_order : R.string
                    .race_finish_order);
            mRaceFinishOrderTxtView.setText(race.getFinishOrder());
            mRaceFinishOrderTxtView.setVisibility(VISIBLE);
        } else {
            mRaceFinishOrderTxtView.setVisibility(GONE);
            final int nbOfReadyRunners = race.getNbOfReadyRunners();
            readyRunners = context.getResources()
                                  .getQuantityString(R.plurals.ready_uppercase, nbOfReadyRunners, nbOfReadyRunners);
            raceDetails = context.getString(R.string.race_details, race.getStyle().getValue
                            (context), race.getDistance(),
                    readyRunners);
        }

        mRaceDetailsTxtView.setText(raceDetails);
    }
}
