/*
 * Assigns a navigator to the main fragment's protected field from the same package.
 */
package app.horoscope.ui;

public abstract class HoroscopeMainFragmentBinder {
   public static void setNavigator(HoroscopeMainFragment subject, HoroscopeNavigator navigator) {
      subject.navigator = navigator;
   }
}
