/*
 * Shows the banner page of the highlights pager and, on a tap, opens the URL held in
 * BuildConfig.LP_URL with a view intent, then records two tracking hits.
 */
package fr.obteto.turf.ui.home.highlights;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.obteto.turf.BuildConfig;
import fr.obteto.turf.R;
import fr.obteto.turf.core.misc.ComScore;
import fr.obteto.turf.core.misc.Weborama;

/**
 * First page of the highlights pager: the application banner. A tap opens the landing page.
 */
public class BannerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View banner = inflater.inflate(R.layout.banner_fragment, container, false);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBannerClicked();
            }
        });
        return banner;
    }

    /**
     * The hits follow startActivity, so they are sent only once the intent has been handed off
     * without throwing.
     */
    public void onBannerClicked() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(BuildConfig.LP_URL));
        startActivity(i);
        Weborama.sendHitToWeborama();
        ComScore.hit("home.clic.hors_banniere");
    }
}
