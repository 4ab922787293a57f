package paladin.com.mantra.ui;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.prefs.AppSettings;

/**
 * Day lookups against sorted timestamp lists that are loaded once from assets.
 */
public abstract class ReferenceDates {
	private static ArrayList secondaryTimes = new ArrayList();
	private static ArrayList tertiaryTimes = new ArrayList();
	/**
	 * Shared result list. Every collectDays call clears and refills this same instance, so a list
	 * returned earlier changes on the next call.
	 */
	private static final List primaryTimes = new ArrayList();

	private static List collectDays(Context ctx, boolean primary, int year, int month) {
		ArrayList times = loadTimes(ctx, primary);

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// The Calendar keeps today's day of month. For a shorter target month it rolls over, for
		// example day 31 with February lands in March, and this moves it back.
		if (cal.get(Calendar.MONTH) == month + 1)
			cal.add(Calendar.MONTH, -1);

		primaryTimes.clear();

		int maxDay = cal.getActualMaximum(Calendar.DATE);
		for (int day = 1; day <= maxDay; day++) {
			cal.set(Calendar.DAY_OF_MONTH, day);

			// Se aplică DST pentru data respectivă
			int offset = cal.get(Calendar.DST_OFFSET) + cal.get(Calendar.ZONE_OFFSET);
			// Converts device-local midnight to midnight at the configured offset: t = midnight +
			// device offset - configured offset. Example: a device at +2 h and a configured +3 h
			// give one hour earlier.
			int dstOffset = AppSettings.getOffsetMillis(cal.getTimeInMillis() + offset);
			long t = cal.getTimeInMillis() - dstOffset + offset;

			if (containsTime(t, times))
				primaryTimes.add(Integer.valueOf(day));
		}

		return primaryTimes;
	}

	/**
	 * primary reads "se.dat" into secondaryTimes; otherwise "le.dat" is read into tertiaryTimes.
	 * Longs are read until the stream throws, normally at end of file. The lists are cached across
	 * calls, and a missing asset leaves the list empty so the load is retried next time. Each
	 * stored time is an eclipse's greatest phase (epoch ms) less 3 h, which containsTime adds back.
	 */
	private static ArrayList loadTimes(Context ctx, boolean primary) {
		if (primary) {
			if ((secondaryTimes == null) || (secondaryTimes.size() == 0)) {
				try {
					DataInputStream in = new DataInputStream(ctx.getAssets().open("se.dat"));
					try {
						while (true) {
							long data = in.readLong();
							secondaryTimes.add(Long.valueOf(data));
						}
					} catch (IOException ex) {
						in.close();
					}
				} catch (IOException ex) {
				}
			}
			return secondaryTimes;
        }

        if ((tertiaryTimes == null) || (tertiaryTimes.size() == 0)) {
            try {
                DataInputStream in = new DataInputStream(ctx.getAssets().open("le.dat"));
                try {
                    while (true) {
                        long data = in.readLong();
                        tertiaryTimes.add(Long.valueOf(data));
                    }
                } catch (IOException ex) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
        return tertiaryTimes;
	}

	static List listSecondaryDays(Context ctx, int year, int month) {
		return collectDays(ctx, false, year, month);
	}

	static List listPrimaryDays(Context ctx, int year, int month) {
		return collectDays(ctx, true, year, month);
	}

	private static boolean isDayIn(Context ctx, Calendar day, boolean primary) {
		ArrayList times = loadTimes(ctx, primary);

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, day.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, day.get(Calendar.MONTH));
		cal.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// The same month rollover correction as in collectDays.
		if (cal.get(Calendar.MONTH) == day.get(Calendar.MONTH) + 1) {
			cal.add(Calendar.MONTH, -1);
		}

		// Unlike collectDays, this uses device-local midnight without the offset conversion.
		return containsTime(cal.getTimeInMillis(), times);
	}

	public static boolean isSecondaryDay(Context ctx, Calendar day) {
		return isDayIn(ctx, day, false);
	}

	public static boolean isPrimaryDay(Context ctx, Calendar day) {
		return isDayIn(ctx, day, true);
	}

	// Two binary searches over the sorted times (shifted by 3 h): the first finds where the
	// day starts, the second the last entry before the day ends.
	private static boolean containsTime(long time, ArrayList times) {
		// times must be non-empty and ascending. 10800000 ms is 3 h and 86400000 ms is 24 h. b2
		// stays at size when the day starts after the last entry, and a1 is -1 when the first
		// entry isn't before it; both cases make the result false.
		int b2 = times.size();
		int b1 = b2 - 1;

		if (time < ((Long) times.get(b1)).longValue() + 10800000L) {
			b2 = b1;
			int low = 0;
			while (true) {
				int m = (low + b2) / 2;
				long value = ((Long) times.get(m)).longValue() + 10800000L;
				if (time == value) {
					b2 = m;
					break;
				}
				if (low == m) {
					break;
				}
				if (time < value) {
					b2 = m;
				} else if (time > value) {
					low = m;
				}
			}
		}

		long dayEnd = time + 86400000L;
		int a1;
		if (((Long) times.get(0)).longValue() + 10800000L < time) {
			a1 = 0;
			while (true) {
				int m = (a1 + b1) / 2;
				long value = ((Long) times.get(m)).longValue() + 10800000L;
				if (a1 == m) {
					break;
				}
				if (dayEnd < value) {
					b1 = m;
				} else if (value <= dayEnd) {
					a1 = m;
				}
			}
		} else {
			a1 = -1;
		}

		return b2 <= a1;
	}
}
