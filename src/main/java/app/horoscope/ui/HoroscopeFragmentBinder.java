/*
 * Assigns a navigator to the fragment's protected field from the same package.
 */
package app.horoscope.ui;

public abstract class HoroscopeFragmentBinder {
   public static void setNavigator(HoroscopeFragment subject, HoroscopeNavigator navigator) {
      subject.navigator = navigator;
   }
}
