/*
 * Shows each string of the given array as one list row, in the tvCurrentPosition text view of the
 * row layout. Rows handed back by the list are reused, with that text view cached in a holder kept
 * as the row's tag.
 */
package app.horoscope.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import paladin.com.mantra.R;

public class PlanetsAdapter extends ArrayAdapter {
   private int layoutResId;
   private String[] planets;
   LayoutInflater inflater;
   private Activity activity;

   public PlanetsAdapter(Activity context, int resource, String[] units) {
      super(context, resource, units);
      this.layoutResId = resource;
      this.activity = context;
      this.planets = units;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View rowView = convertView;
      PlanetViewHolder holder;
      if (convertView == null) {
         // The inflater is fetched from the activity once and then kept.
         if(inflater == null){
            inflater = this.activity.getLayoutInflater();
         }

         // attachToRoot is false because the list adds the row itself; parent only supplies layout
         // params.
         rowView = inflater.inflate(this.layoutResId, parent, false);
         holder = new PlanetViewHolder();
         holder.planetText = rowView.findViewById(R.id.tvCurrentPosition);
         rowView.setTag(holder);
      }

      String item = this.planets[position];
      holder = (PlanetViewHolder)rowView.getTag();
      holder.planetText.setText(item);
      return rowView;
   }

   static class PlanetViewHolder {
      TextView planetText;
   }
}
