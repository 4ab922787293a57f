/*
 * Supplies HoroscopeNavigator instances for injection. get() and create() build a new navigator on
 * every call. getInstance() returns the one provider, held in a nested holder class that is
 * initialised on first use.
 */
package app.horoscope.ui;

public final class HoroscopeNavigatorProvider implements javax.inject.Provider {
   public static HoroscopeNavigatorProvider getInstance() {
      return HoroscopeNavigatorProvider.SingletonHolder.getInstance();
   }

   public static HoroscopeNavigator create() {
      return new HoroscopeNavigator();
   }

   @Override
   public HoroscopeNavigator get() {
      return create();
   }

   private abstract static class SingletonHolder {
      private static final HoroscopeNavigatorProvider INSTANCE;

      static HoroscopeNavigatorProvider getInstance() {
         return INSTANCE;
      }

      static {
         INSTANCE = new HoroscopeNavigatorProvider();
      }
   }
}
