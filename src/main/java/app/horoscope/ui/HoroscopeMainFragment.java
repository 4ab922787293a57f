/*
 * Shows the saved birth date, time, time zone, city and coordinates. Below them it lists one text
 * line per result of a LunarCalendar calculation run on those birth settings. bindData builds the
 * SeriesTables calculator first, then fills the two header views and the planets list. The views
 * it fills are found in setupViews. The navigator must be injected before resume, because onResume
 * uses it to set the title. Tapping the birth-data row asks the navigator to open the birth data
 * screen.
 */
package app.horoscope.ui;

import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.objects.TextViewWithFont;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.data.SeriesTables;
import app.moon.AppUtils;
import app.prefs.AppSettings;
import app.lunar.LunarCalendar;
import app.lunar.LunarCalendar.LunarDay;

public class HoroscopeMainFragment extends BaseFragment {
   protected HoroscopeNavigator navigator;
   SeriesTables calculator;
   protected TextViewWithFont cityCoordView;
   protected TextViewWithFont dateTimeView;
   protected ListView planetsList;
   PlanetsAdapter planetsAdapter;

   /**
    * Builds one line per returned LunarDay as "name, formatted position, details".
    */
   private String[] computePlanetLines() {
      // Each Calendar starts at the current instant, so date keeps today's time of day and time
      // keeps today's date. Only the fields set below come from the saved birth data.
      Calendar date = Calendar.getInstance();
      // MONTH is zero-based, like Date's month in showDateTime.
      date.set(Calendar.YEAR, AppSettings.getBirthYear());
      date.set(Calendar.MONTH, AppSettings.getBirthMonth());
      date.set(Calendar.DAY_OF_MONTH, AppSettings.getBirthDay());
      Calendar time = Calendar.getInstance();
      time.set(Calendar.HOUR_OF_DAY, AppSettings.getBirthHour());
      time.set(Calendar.MINUTE, AppSettings.getBirthMinute());
      // The time zone is stored as "+H:MM"; its minutes count too.
      String tzRaw = AppSettings.getBirthTimeZoneName();
      // "+5:30" gives 5.5 and "-3:00" gives -3. A name without ':' makes substring throw.
      int colon = tzRaw.indexOf(":");
      double useTimeZone = Math.abs(Integer.parseInt(tzRaw.substring(0, colon).replace("+", "")))
              + Integer.parseInt(tzRaw.substring(colon + 1)) / 60.0;
      // The sign comes from the leading '-' rather than the parsed hour, because "-0:30" parses
      // its hour as 0 and would lose the sign. With this check it gives -0.5.
      if (tzRaw.startsWith("-")) {
         useTimeZone = -useTimeZone;
      }
      double lat = AppSettings.getBirthLatitude();
      double lon = AppSettings.getBirthLongitude();
      // Each coordinate is passed to LunarCalendar as text: degrees part, direction, then minutes
      // part.
      String latD = AppUtils.degreesPart(lat) + AppUtils.latitudeDirection(lat) + AppUtils.minutesPart(lat);
      String longD = AppUtils.degreesPart(lon) + AppUtils.longitudeDirection(lon) + AppUtils.minutesPart(lon);
      LunarDay[] days = (new LunarCalendar(date, time, useTimeZone, latD, longD, this.getContext())).calculate(false, this.calculator);
      // One output line per returned day, in the same order; an empty result gives an empty list.
      String[] values = new String[days.length];
      for (int i = 0; i < days.length; ++i) {
         LunarDay day = days[i];
         values[i] = day.getName() + ", " + AppUtils.formatDegrees(day.getPosition()) + ", " + day.getDetails();
      }

      return values;
   }

   private void onBirthDataClick(View v) {
      this.openBirthData();
   }

   public static HoroscopeMainFragment newInstance() {
      return new HoroscopeMainFragment();
   }

   private void showCityCoords() {
      String city = AppSettings.getBirthCity() + " (" + AppUtils.formatDegrees(AppSettings.getBirthLatitude()) + ", " + AppUtils.formatDegrees(AppSettings.getBirthLongitude()) + ")";
      this.cityCoordView.setText(city);
   }

   private void showDateTime() {
      String time = String.format("%02d:%02d", AppSettings.getBirthHour(), AppSettings.getBirthMinute());
      // This Date constructor takes years since 1900, so a birth year of 1990 is passed as 90. The
      // month is zero-based, so the stored month is used as is.
      Date date = new Date(AppSettings.getBirthYear() - 1900, AppSettings.getBirthMonth(), AppSettings.getBirthDay());
      String dateTime = (new SimpleDateFormat("dd MMMM yyyy", com.prolificinteractive.materialcalendarview.AppLocale.get())).format(date) + " " + time + " " + AppSettings.getBirthTimeZoneName();
      this.dateTimeView.setText(dateTime);
   }

   @Override
   protected void setupViews(View view) {
      if (view != null) {
         // Views are looked up on every call, so a recreated view is bound again.
         this.cityCoordView = view.findViewById(R.id.tvCityCoord);

         this.dateTimeView = view.findViewById(R.id.tvDateTime);

         this.planetsList = view.findViewById(R.id.listPlanets);

         view.findViewById(R.id.vasi_dannie_rozdenia).setOnClickListener((v) -> {
            this.onBirthDataClick(v);
         });
      }

   }

   @Override
   protected int getLayoutResId() {
      return R.layout.horoscope_main_fragment;
   }

   @Override
   protected void bindData() {
      // The calculator is created before computePlanetLines, which passes it to calculate.
      this.calculator = new SeriesTables(this.getActivity());
      this.showDateTime();
      this.showCityCoords();
      String[] rawData = this.computePlanetLines();
      // The adapter shows rawData directly, one row per line.
      this.planetsAdapter = new PlanetsAdapter(this.getActivity(), R.layout.horo_planets_list_item, rawData);
      this.planetsList.setAdapter(this.planetsAdapter);
   }

   @Override
   public void onResume() {
      super.onResume();
      // navigator must have been set through HoroscopeMainFragmentBinder before this fragment
      // resumes.
      this.navigator.setTitle(R.string.horoscope);
      this.hideKeyboard();
   }

   @Override
   protected void inject() {
      ((BaseActivity)this.getActivity()).getActivityComponent().inject(this);
   }

   protected void openBirthData() {
      this.navigator.showBirthData();
   }
}
