/*
 * Binds HomeActivity's mHomeView to the required view home_main_container, failing with the field
 * description if that view is absent; reset clears the field again.
 */
package fr.obteto.turf.ui.home;

import android.view.View;

import butterknife.ButterKnife;

import fr.obteto.turf.R;

public class HomeActivity$$ViewInjector {
   public static void inject(ButterKnife.Finder finder, final fr.obteto.turf.ui.home.HomeActivity target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.home_main_container, "field 'mHomeView'");
      target.mHomeView = (HomeView)view;
   }

   public static void reset(fr.obteto.turf.ui.home.HomeActivity target) {
      target.mHomeView = null;
   }
}
