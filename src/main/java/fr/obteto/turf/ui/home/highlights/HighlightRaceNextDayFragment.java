/*
 * Shows a highlighted race for the next day: a background, a title with the departure hour, the
 * track, the type and a money box amount, with no countdown or status tracking. The race info
 * comes from the arguments set by init and is read in onCreate. onViewCreated binds the views,
 * hides the type label on narrow screens and fills every field once, and onDestroyView releases
 * the bindings. A tap opens a web page and reports the tap through Weborama and ComScore.
 */
package fr.obteto.turf.ui.home.highlights;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import fr.obteto.turf.model.highlights.HighlightRaceInfo;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class HighlightRaceNextDayFragment extends Fragment {

    /**
     * Comma decimals and space grouping, installed on mNumberFormat in onCreate, so 2000000 prints
     * as 2 000 000.
     */
    private static final DecimalFormatSymbols FRENCH_DECIMAL_FORMAT_SYMBOLS = new DecimalFormatSymbols(Locale.FRANCE);

    static {
        FRENCH_DECIMAL_FORMAT_SYMBOLS.setDecimalSeparator(',');
        FRENCH_DECIMAL_FORMAT_SYMBOLS.setGroupingSeparator(' ');
    }

    private final DateFormat mRaceHourFormat = new SimpleDateFormat("HH'h'mm");
    private final DateFormat mRunningSoonFormatter = new SimpleDateFormat("HH:mm:ss");
    private final DecimalFormat mNumberFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.FRANCE);
    private static final String ARG_INFO = "highlightArgInfo";

    @InjectView(R.id.highlight_next_day_bg) ImageView mHighlightBg;
    @InjectView(R.id.race_next_day_title) TextView mRaceTitle;
    @InjectView(R.id.race_next_day_track) TextView mRaceTrack;
    @InjectView(R.id.race_next_day_type) TextView mRaceType;
    @InjectView(R.id.money_next_day_box) TextView mMoneyBox;

    HighlightRaceInfo mHighlightRaceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected from init; without them getArguments returns null and this line
        // throws.
        mHighlightRaceInfo = getArguments().getParcelable(ARG_INFO);
        mRunningSoonFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        mNumberFormat.setDecimalFormatSymbols(FRENCH_DECIMAL_FORMAT_SYMBOLS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.highlight_race_fragment_tomorrow, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ButterKnife.inject(this, v);

        int screenWidth = Compatibility.getScreenWidth(getActivity());
        // Below 350dp wide the type label disappears and updateFields folds it into the track
        // text, which is why updateFields runs only after this check.
        if (screenWidth <= Compatibility.convertDpToIntPixel(350, getActivity())) {
            mRaceType.setVisibility(View.GONE);
        }

        updateFields();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so that a destroyed view tree is not kept while the fragment
        // lives on.
        ButterKnife.reset(this);
    }


    @OnClick(R.id.main_next_day_container)
    public void onHighlightClicked() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.turf-app.example/app-android-hippique.html"));
        startActivity(i);
        Weborama.sendHitToWeborama();
        ComScore.hit("home.clic.hors_banniere");
    }

    /**
     * Runs once per view creation. The title joins the formatted race id and the departure hour
     * with a dash, and the hour is written like 15h30.
     */
    private void updateFields() {
        if (mHighlightRaceInfo != null) {
            mHighlightBg.setImageResource(mHighlightRaceInfo.getRace().getStyle().getHighlightBgRes());
            mRaceTitle.setText(mHighlightRaceInfo.getRace().getFormattedRaceId(getActivity()) + " - " +
                    mRaceHourFormat.format(mHighlightRaceInfo.getRace().getDepartureDate()));

            String raceTrack = mHighlightRaceInfo.getMeeting().getRaceTrack().getShortLabel();
            if (mRaceType.getVisibility() == View.GONE) {
                mRaceTrack.setText(raceTrack + "  -  " + mHighlightRaceInfo.getRace().getShortLabel());
            } else {
                mRaceTrack.setText(raceTrack);
            }

            mRaceType.setText(mHighlightRaceInfo.getRace().getShortLabel());

            // The amount is read here without a null check, so the info passed to init must carry
            // one. highlight_money_box_alt takes only the amount and no date.
            String moneyBoxAmount = mNumberFormat.format(mHighlightRaceInfo.getAmount().longValue());
            mMoneyBox.setText(getString(R.string.highlight_money_box_alt, moneyBoxAmount));
        }
    }

    /**
     * Stores the info under ARG_INFO for onCreate; the key is the same one the same-day fragment
     * uses.
     */
    public static Fragment init(HighlightRaceInfo highlightRaceInfo) {
        HighlightRaceNextDayFragment highlightRaceNextDayFragment = new HighlightRaceNextDayFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INFO, highlightRaceInfo);
        highlightRaceNextDayFragment.setArguments(args);
        return highlightRaceNextDayFragment;
    }
}
