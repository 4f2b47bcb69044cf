/*
 * Shows one highlighted race on the home screen: a background, title, track, type, money box, a
 * date line and a detail panel that follows the race's status. The race data arrives as a
 * parcelable in the arguments set by init and is read in onCreate. onViewCreated binds the views,
 * hides the type label on narrow screens and fills the fields once. Between onStart and onStop a
 * timer ticks every second and posts updateRaceStatus to the UI thread; that refreshes the
 * countdown and status colour, and cancels the timer once the race is finished. Tapping the main
 * container opens a web page and reports the tap through Weborama and ComScore.
 */
package fr.obteto.turf.ui.home.highlights;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import fr.obteto.turf.R;
import fr.obteto.turf.core.misc.ComScore;
import fr.obteto.turf.core.misc.Compatibility;
import fr.obteto.turf.core.misc.Weborama;
import fr.obteto.turf.model.RaceStatus;
import fr.obteto.turf.model.highlights.HighlightRaceInfo;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class HighlightRaceFragment extends Fragment {

    private static final String TAG = HighlightRaceFragment.class.getSimpleName();
    /**
     * These symbols are shared by every instance: a comma for decimals and a plain space for
     * grouping. Once onCreate installs them on mNumberFormat, 1500000 prints as 1 500 000.
     */
    private static final DecimalFormatSymbols FRENCH_DECIMAL_FORMAT_SYMBOLS = new DecimalFormatSymbols(Locale.FRANCE);

    static {
        FRENCH_DECIMAL_FORMAT_SYMBOLS.setDecimalSeparator(',');
        FRENCH_DECIMAL_FORMAT_SYMBOLS.setGroupingSeparator(' ');
    }

    /**
     * These formats use the device's default locale, so month and day names follow it. Both date
     * formats are uppercased before display.
     */
    private final DateFormat mMoneyBoxDateFormat = new SimpleDateFormat("d MMM");
    private final DateFormat mRaceDateFormat = new SimpleDateFormat("EEE d MMM");
    private final DateFormat mRaceHourFormat = new SimpleDateFormat("HH'h'mm");
    /**
     * Formats the race gap as a clock reading. With the GMT zone set in onCreate, a gap of 754000
     * ms reads 00:12:34. A gap of a day or more wraps, since only the hour of the day is shown.
     */
    private final DateFormat mRunningSoonFormatter = new SimpleDateFormat("HH:mm:ss");
    private final DecimalFormat mNumberFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.FRANCE);
    private static final String ARG_INFO = "highlightArgInfo";

    @InjectView(R.id.highlight_bg) ImageView mHighlightBg;
    @InjectView(R.id.race_title) TextView mRaceTitle;
    @InjectView(R.id.race_date) TextView mRaceDate;
    @InjectView(R.id.race_track) TextView mRaceTrack;
    @InjectView(R.id.race_type) TextView mRaceType;
    @InjectView(R.id.money_box) TextView mMoneyBox;
    @InjectView(R.id.race_details) TextView mRaceDetails;
    @InjectView(R.id.finished_race_container) ViewGroup mRaceFinishedContainer;
    @InjectView(R.id.race_finished_details) TextView mRaceFinishedDetails;
    @InjectView(R.id.plus_number) TextView mPlusNumber;

    /**
     * Null when the arguments carried none. updateFields and the timer's runnable both check it
     * before reading it.
     */
    HighlightRaceInfo mHighlightRaceInfo;

    /**
     * Starts as a fresh Timer that the first onStart cancels and replaces, because a cancelled
     * Timer cannot take new tasks.
     */
    private Timer mTimer = new Timer();
    private Runnable mUpdateRaceStatusRunnable = new Runnable() {
        @Override
        public void run() {
            // By the time this runs on the UI thread the fragment may be detached, so the tick is
            // skipped when there is no activity.
            if ((getActivity() != null) && (mHighlightRaceInfo != null)) {
                updateRaceStatus();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected from init; without them getArguments returns null and this line
        // throws.
        mHighlightRaceInfo = getArguments().getParcelable(ARG_INFO);
        // GMT keeps the device's offset out of the countdown, which treats the gap as a duration
        // counted from the epoch.
        mRunningSoonFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        mNumberFormat.setDecimalFormatSymbols(FRENCH_DECIMAL_FORMAT_SYMBOLS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.highlight_race_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ButterKnife.inject(this, v);

        int screenWidth = Compatibility.getScreenWidth(getActivity());
        // On a screen no wider than 350dp the type label is hidden, and updateFields appends the
        // race's short label to the track text instead. For example, a 320dp-wide screen hides it.
        if (screenWidth <= Compatibility.convertDpToIntPixel(350, getActivity())) {
            mRaceType.setVisibility(View.GONE);
        }

        // This call must follow the injection and the visibility choice above, because
        // updateFields reads mRaceType's visibility.
        updateFields();
    }

    public void onStart() {
        super.onStart();

        // The first tick fires at once and then every 1000 ms. TimerTask runs on the timer's own
        // thread, so the view update is posted to the UI thread. The timer it replaces is
        // cancelled first, so that its thread ends.
        mTimer.cancel();
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(mUpdateRaceStatusRunnable);
            }
        }, 0, 1000L);
    }

    public void onStop() {
        // Ticks stop while the fragment is not started; onStart builds a new timer.
        mTimer.cancel();

        super.onStop();
    }

    @OnClick(R.id.main_container)
    public void onHighlightClicked() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.turf-app.example/app-android-hippique.html"));
        startActivity(i);
        Weborama.sendHitToWeborama();
        ComScore.hit("home.clic.hors_banniere");
    }

    /**
     * Fills the parts that do not change per tick, and does nothing when the info is null. The
     * plus number and the money box are set only when present, so otherwise the layout's defaults
     * remain. The final updateRaceStatus call shows the status at once.
     */
    private void updateFields() {
        if (mHighlightRaceInfo != null) {
            mHighlightBg.setImageResource(mHighlightRaceInfo.getRace().getStyle().getHighlightBgRes());
            mRaceTitle.setText(mHighlightRaceInfo.getRace().getFormattedRaceId(getActivity()));

            String raceTrack = mHighlightRaceInfo.getMeeting().getRaceTrack().getShortLabel();
            if (mRaceType.getVisibility() == View.GONE) {
                mRaceTrack.setText(raceTrack + "  -  " + mHighlightRaceInfo.getRace().getShortLabel());
            } else {
                mRaceTrack.setText(raceTrack);
            }

            mRaceType.setText(mHighlightRaceInfo.getRace().getShortLabel());

            if (mHighlightRaceInfo.getPlusNumber() != null) {
                mPlusNumber.setText(mHighlightRaceInfo.getPlusNumber());
            }

            if (mHighlightRaceInfo.getAmount() != null) {
                String moneyBoxAmount = mNumberFormat.format(mHighlightRaceInfo.getAmount().longValue());
                String moneyBoxDate;
                // The money box date reads as the today string when it falls on the meeting's day.
                // Otherwise it reads like 12 MARS under a French locale. It is passed with the
                // formatted amount into highlight_money_box.
                if (Compatibility.isSameDay(mHighlightRaceInfo.getMoneyBoxDate(), mHighlightRaceInfo.getMeeting().getMeetingDate())) {
                    moneyBoxDate = getString(R.string.highlight_today_money_box);
                } else {
                    moneyBoxDate = mMoneyBoxDateFormat.format(mHighlightRaceInfo.getMoneyBoxDate()).toUpperCase();
                }
                Log.d(TAG, moneyBoxDate);
                mMoneyBox.setText(getString(R.string.highlight_money_box, moneyBoxDate, moneyBoxAmount));
            }
            updateRaceStatus();
        }
    }

    /**
     * Rebuilt from scratch on every tick. The countdown text is the default detail;
     * START_IMMINENT, STARTED, both finished states and CANCELED replace it. STARTED also shrinks
     * the text to 10dp. Each status picks a header colour as an HTML hex string, which colours
     * part of the date line.
     */
    private void updateRaceStatus() {
        CharSequence raceDetail = Html.fromHtml(getString(R.string.race_running_soon, mRunningSoonFormatter.format(mHighlightRaceInfo.getRace().getGap())));
        int highlightBgResId = R.drawable.highlight_countdown_bg;
        int raceDetailsTextSize = 15;
        RaceStatus raceStatus = mHighlightRaceInfo.getRace().getStatus();
        String headerColor;
        switch (raceStatus) {
            case SCHEDULED: {
                headerColor = Compatibility.getHtmlColorHex(R.color.scheduled_race_header, getActivity());
            }
            break;
            case RUNNING_SOON: {
                headerColor = Compatibility.getHtmlColorHex(R.color.running_soon_race_header, getActivity());
            }
            break;
            case START_IMMINENT: {
                raceDetail = getString(R.string.highlight_race_imminent_start);
                headerColor = Compatibility.getHtmlColorHex(R.color.running_soon_race_header, getActivity());
            }
            break;
            case STARTED: {
                raceDetailsTextSize = 10;
                raceDetail = Html.fromHtml(getString(R.string.highlight_race_started));
                headerColor = Compatibility.getHtmlColorHex(R.color.running_soon_race_header, getActivity());
            }
            break;
            case TEMPORARY_FINISHED: {
                raceDetail = getString(R.string.race_finished);
                headerColor = Compatibility.getHtmlColorHex(R.color.canceled_race_header, getActivity());
            }
            break;
            case FINISHED: {
                raceDetail = getString(R.string.race_finished);
                headerColor = Compatibility.getHtmlColorHex(R.color.canceled_race_header, getActivity());
            }
            break;
            case CANCELED: {
                raceDetail = Html.fromHtml(getString(R.string.highlight_race_canceled));
                headerColor = Compatibility.getHtmlColorHex(R.color.canceled_race_header, getActivity());
            }
            break;
            case REPORTED: {
                headerColor = Compatibility.getHtmlColorHex(R.color.green_pmu, getActivity());
            }
            break;
            // Any status not listed above keeps the countdown text and falls back to black.
            default: {
                headerColor = Compatibility.getHtmlColorHex(android.R.color.black, getActivity());
            }
        }

        Date departureDate = mHighlightRaceInfo.getRace().getDepartureDate();

        // The template receives the uppercased day and date, the colour and the hour, with the
        // hour written like 15h30.
        mRaceDate.setText(Html.fromHtml(getString(R.string.highlight_race_date, mRaceDateFormat.format(departureDate).toUpperCase(), headerColor, mRaceHourFormat.format(departureDate))));

        // Once RaceStatus.isFinished accepts the status, ticking stops and the finish order
        // replaces the detail panel; TEMPORARY_FINISHED uses its own template for a provisional
        // order. If the fragment restarts, the new timer from onStart reaches this branch on its
        // first tick and is cancelled again.
        if (RaceStatus.isFinished(raceStatus)) {
            // STOP TIMER
            mTimer.cancel();
            mRaceDetails.setVisibility(View.GONE);
            mRaceFinishedContainer.setVisibility(View.VISIBLE);
            int template = raceStatus == RaceStatus.TEMPORARY_FINISHED ? R.string.highlight_race_temporary_finish_order : R.string.highlight_race_finished;
            mRaceFinishedDetails.setText(Html.fromHtml(getString(template, mHighlightRaceInfo.getRace().getFinishOrder())));
        } else {
            // Both visibilities are set on every tick, so the panels always match the current
            // status whatever was shown before.
            mRaceDetails.setVisibility(View.VISIBLE);
            mRaceFinishedContainer.setVisibility(View.GONE);
            mRaceDetails.setText(raceDetail);
            mRaceDetails.setBackgroundResource(highlightBgResId);
            mRaceDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, raceDetailsTextSize);
        }
    }

    /**
     * Stores the info under ARG_INFO, where onCreate reads it back. A fragment constructed
     * directly has no arguments.
     */
    public static Fragment init(HighlightRaceInfo highlightRaceInfo) {
        HighlightRaceFragment highlightRaceFragment = new HighlightRaceFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INFO, highlightRaceInfo);
        highlightRaceFragment.setArguments(args);
        return highlightRaceFragment;
    }
}
