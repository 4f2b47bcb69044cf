/*
 * Supplies the highlights pager with a banner page followed by one page per quinte race. Incoming
 * race infos are filtered into mHighlightRaceInfos, which keeps only the QUINTE and
 * QUINTE_NEXT_DAY kinds, both at construction and on each updateRaceInfo call. getCount and
 * getItem then read that list with a one-page offset for the banner.
 */
package fr.obteto.turf.ui.home.highlights;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fr.obteto.turf.model.highlights.HighlightKind;
import fr.obteto.turf.model.highlights.HighlightRaceInfo;

import java.util.ArrayList;
import java.util.List;

public class HighlightsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds the filtered races in input order. Page n shows element n - 1, because page 0 is the
     * banner.
     */
    private List<HighlightRaceInfo> mHighlightRaceInfos;


    /*
     * Constructor
     */

    public HighlightsPagerAdapter(final FragmentManager fm, final HighlightRaceInfo[] highlightRaceInfos) {
        super(fm);
        updateRaceInfosInternal(highlightRaceInfos);
    }

    private void updateRaceInfosInternal(final HighlightRaceInfo[] highlightRaceInfos) {
        // A fresh list is built on each call, so a null array leaves it empty and the pager shows
        // only the banner.
        mHighlightRaceInfos = new ArrayList<>();

        if (highlightRaceInfos != null) {
            for (final HighlightRaceInfo highlightRaceInfo : highlightRaceInfos) {
                // Other kinds are dropped here, so the default branch in getItem is never reached
                // for a listed race.
                if ((highlightRaceInfo.getKind() == HighlightKind.QUINTE)
                        || (highlightRaceInfo.getKind() == HighlightKind.QUINTE_NEXT_DAY)) {
                    mHighlightRaceInfos.add(highlightRaceInfo);
                }
            }
        }
    }


    /*
     * FragmentStatePagerAdapter methods
     */

    @Override
    public Fragment getItem(final int position) {
        final Fragment fragment;

        if (position == 0) {
            fragment = new BannerFragment();
        } else {
            final HighlightRaceInfo highlightRaceInfo;

            // Positions above zero map back by one: with two quinte races the count is 3, and
            // position 2 reads index 1.
            highlightRaceInfo = mHighlightRaceInfos.get(position - 1);
            switch (highlightRaceInfo.getKind()) {
                case QUINTE:
                    fragment = HighlightRaceFragment.init(highlightRaceInfo);
                    break;
                case QUINTE_NEXT_DAY:
                    fragment = HighlightRaceNextDayFragment.init(highlightRaceInfo);
                    break;
                default:
                    fragment = new BannerFragment();
                    break;
            }
        }

        return fragment;
    }


    /*
     * Methods update the race state
     */

    /**
     * Replaces the highlighted race information, keeping only the quinte races,
     * and calls notifyDataSetChanged().
     */
    public void updateRaceInfo(final HighlightRaceInfo[] highlightRaceInfos) {
        updateRaceInfosInternal(highlightRaceInfos);
        notifyDataSetChanged();
    }

    /**
     * Every page is made again after updateRaceInfo, so none keeps stale race data.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mHighlightRaceInfos.size() + 1;
    }
}
