package com.allevan.android.goevent.gcframework.util;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Helper methods to deal with dates
 */
public class GCDateUtils 
{
	/**
	 * Separator placed between the start and end parts of every range built by formatWith.
	 */
	public static final String DATE_FORMATTER_TIME_SEPARATOR = " - ";
	
	/**
	 * Formatters are created lazily on first use by the matching DateFormat constant and are reset
	 * to null by flushFormatters; each keeps the locale and pattern it was built with.
	 */
	private static SimpleDateFormat fullDateFormat = null;
	private static SimpleDateFormat weekdayDayMonthFormat = null;
	private static SimpleDateFormat weekdayDayFormat = null;
	private static SimpleDateFormat dayShortMonthFormat = null;
	private static SimpleDateFormat timeFormat = null;
	private static SimpleDateFormat dayMonthTimeFormat = null;
	private static SimpleDateFormat fullDateTimeFormat = null;
	private static SimpleDateFormat shortWeekdayDayMonthFormat = null;
	private static SimpleDateFormat monthNameFormat = null;
	private static SimpleDateFormat shortMonthFormat = null;
	private static SimpleDateFormat dayOfMonthFormat = null;
	private static SimpleDateFormat weekdayFullFormat = null;
	private static SimpleDateFormat weekdayShortFormat = null;
	private static SimpleDateFormat dayMonthYearFormat = null;
	private static SimpleDateFormat hourFormat = null;
	private static SimpleDateFormat monthDayFormat = null;
	private static SimpleDateFormat weekdayNameFormat = null;
	/**
	 * Shared buffer for formatWith; every branch clears it with setLength(0) before appending, so
	 * no text carries over between calls.
	 */
	private static final StringBuilder rangeBuilder = new StringBuilder();
	/**
	 * Cache for formatDate(Context, String, Date), keyed only by the pattern string.
	 */
	private static HashMap<String, SimpleDateFormat> formatCache = new HashMap<String, SimpleDateFormat>();
	
	/**
	 * Check if two dates are done on the same month this checks year and month
	 * @param one the first date (or <code>null</code>)
	 * @param two the second date (or <code>null</code>)
	 * @return <code>true</code> only if the two dates are valid and done on the same year/month
	 */
	public static boolean isSameMonth(Date one, Date two) 
	{
		// isSameYear is evaluated first and returns false on null, so getMonth is never reached
		// with a null date.
		return isSameYear(one,two) && one.getMonth() == two.getMonth();
	}
	
	/**
	 * Check if two dates are done on the same year
	 * @param one the first date (or <code>null</code>)
	 * @param two the second date (or <code>null</code>)
	 * @return <code>true</code> only if the two dates are valid and done on the same year
	 */
	public static boolean isSameYear(Date one, Date two) 
	{
		return one != null && two != null && one.getYear() == two.getYear();
	}
	
	/**
	 * Returns the time attached to the date in milliseconds. Takes the given date, clears the year and month and sets the day of month to 1
	 * @return the time in milliseconds
	 */
	public static long getDayMilliseconds(Date one) 
	{
		// The result is the date's time of day placed on 1 January of the default year 1970, in
		// the default time zone. Example: any date at 14:30 gives the milliseconds of 1 January
		// 1970 14:30 local time, so times of day from different dates can be compared.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(one);
		calendar.clear(Calendar.YEAR);
		calendar.clear(Calendar.MONTH);
		calendar.set(Calendar.DAY_OF_MONTH,1);
		return calendar.getTimeInMillis();
	}
	
	public static boolean isSameDay(Date one, Date two) 
	{
		// Null dates give false through isSameMonth before getDate is called.
		return isSameMonth(one,two) && one.getDate() == two.getDate();
	}
	
	public static boolean isSameHour(Date one, Date two) 
	{
		// Null dates give false through isSameDay before getHours is called.
		return isSameDay(one,two) && one.getHours() == two.getHours();
	}
	
	/**
	 * Takes year, month and day from day and hours, minutes and seconds from time, in the default
	 * time zone; milliseconds are dropped. Neither argument may be null.
	 */
	public static Date datetimeWithDateAndTime(Date day, Date time) 
	{
		return new Date(day.getYear(),day.getMonth(),day.getDate(),time.getHours(),time.getMinutes(),time.getSeconds());
	}
	
	public static String formatWith(Context context, Date startDate, Date startHour, Date endDate, Date endHour)
	{
		return formatWith(context, startDate, startHour, endDate, endHour, null);
	}
	
	/**
	 * When startDate falls on the same day as referenceDate, the day part is left out and only
	 * hours are shown. Returns null when startDate is null and "" when nothing needs showing.
	 */
	public static String formatWith(Context context, Date startDate, Date startHour, Date endDate, Date endHour, Date referenceDate) 
	{
		if (startDate == null) return null;
		
		// A null referenceDate always gives false, so the day is then written out in full.
		final boolean sameReference = referenceDate != null && GCDateUtils.isSameDay(startDate, referenceDate);
		
		// Ranges
		if (endDate != null) 
		{
			// Same day as reference
			if (sameReference) 
			{
				// Hours
				if (startHour != null) 
				{
					// Hours ranges
					if (endHour != null) 
					{
						final Date startFullDate = datetimeWithDateAndTime(startDate, startHour);
						final Date endFullDate = datetimeWithDateAndTime(endDate, endHour);
						// The absolute value makes the order of start and end irrelevant. Only a
						// gap longer than Time.GD_DAY repeats the day on the end part. Example:
						// 22:00 to 01:00 the next day is 3 hours apart and gives "22:00 - 01:00".
						final long diff = Math.abs(startFullDate.getTime() - endFullDate.getTime());
						
						rangeBuilder.setLength(0);
						rangeBuilder.append(formatDate(context, GCDateUtils.DateFormat.HHmm, startHour));
						rangeBuilder.append(GCDateUtils.DATE_FORMATTER_TIME_SEPARATOR);
						if (diff > Time.GD_DAY) 
						{
							rangeBuilder.append(formatDate(context, GCDateUtils.DateFormat.EEdMMMMHHmm, endFullDate));
						} 
						else 
						{
							rangeBuilder.append(formatDate(context, GCDateUtils.DateFormat.HHmm, endHour));
						}
						return rangeBuilder.toString();
					// Hours + day
					} 
					else 
					{
						// Same day, leave just hours
						if (GCDateUtils.isSameDay(startDate, endDate)) 
						{
							return formatDate(context, GCDateUtils.DateFormat.HHmm, startHour);
						// Different day
						} 
						else 
						{
							rangeBuilder.setLength(0);
							rangeBuilder.append(formatDate(context, GCDateUtils.DateFormat.HHmm, startHour));
							rangeBuilder.append(GCDateUtils.DATE_FORMATTER_TIME_SEPARATOR);
							rangeBuilder.append(formatDate(context, GCDateUtils.DateFormat.EEEdMMMM, endDate));
							return rangeBuilder.toString();
						}
					}
				}
				// Days range
				else 
				{
					// Same day, nothing to show
					if (GCDateUtils.isSameDay(startDate, endDate)) 
					{
						// An empty string, not null, means the range is fully implied by the
						// reference day.
						return "";
					}
					
					// Different day, leave start/end day
					rangeBuilder.setLength(0);
					rangeBuilder.append(formatDate(context, GCDateUtils.DateFormat.EEEdMMMM, startDate));
					rangeBuilder.append(GCDateUtils.DATE_FORMATTER_TIME_SEPARATOR);
					rangeBuilder.append(formatDate(context, GCDateUtils.DateFormat.EEEdMMMM, endDate));
					return rangeBuilder.toString();
				}
			} 
			// Different day from reference
			else 
			{
				// Hours
				if (startHour != null) 
				{
					// Hours ranges
					if (endHour != null) 
					{
						final Date startFullDate = datetimeWithDateAndTime(startDate, startHour);
						final Date endFullDate = datetimeWithDateAndTime(endDate, endHour);
						// Same rule as the same-reference branch: the end gets its own day only
						// when the gap exceeds Time.GD_DAY.
						final long diff = Math.abs(startFullDate.getTime() - endFullDate.getTime());
						
						rangeBuilder.setLength(0);
						// Start with full day
						rangeBuilder.append(formatDate(context, GCDateUtils.DateFormat.EEdMMMMHHmm, startFullDate));
						rangeBuilder.append(GCDateUtils.DATE_FORMATTER_TIME_SEPARATOR);
						if (diff > Time.GD_DAY) 
						{
							rangeBuilder.append(formatDate(context, GCDateUtils.DateFormat.EEdMMMMHHmm, endFullDate));
						} 
						else 
						{
							rangeBuilder.append(formatDate(context, GCDateUtils.DateFormat.HHmm, endHour));
						}
						return rangeBuilder.toString();
					// Hours + day
					} 
					else 
					{
						// The start is built once because both branches below print it with its
						// day.
						final Date startFullDate = datetimeWithDateAndTime(startDate, startHour);
						
						// Same day, leave just the start day and hour
						if (GCDateUtils.isSameDay(startDate, endDate)) 
						{
							return formatDate(context, GCDateUtils.DateFormat.EEdMMMMHHmm, startFullDate);
						// Different day
						} 
						else 
						{
							rangeBuilder.setLength(0);
							rangeBuilder.append(formatDate(context, GCDateUtils.DateFormat.EEdMMMMHHmm, startFullDate));
							rangeBuilder.append(GCDateUtils.DATE_FORMATTER_TIME_SEPARATOR);
							rangeBuilder.append(formatDate(context, GCDateUtils.DateFormat.EEEdMMMM, endDate));
							return rangeBuilder.toString();
						}
					}
				// Days
				} 
				else 
				{
					// Same day, leave just day
					if (GCDateUtils.isSameDay(startDate, endDate)) 
					{
						return formatDate(context, GCDateUtils.DateFormat.EEEdMMMM, startDate);
					} 
					// Different day, leave start/end day
					else 
					{
						rangeBuilder.setLength(0);
						rangeBuilder.append(formatDate(context, GCDateUtils.DateFormat.EEEdMMMM, startDate));
						rangeBuilder.append(GCDateUtils.DATE_FORMATTER_TIME_SEPARATOR);
						rangeBuilder.append(formatDate(context, GCDateUtils.DateFormat.EEEdMMMM, endDate));
						return rangeBuilder.toString();
					}
				}
			}
		}
		// Single date
		else 
		{
			// Same day as reference, leave just the hour if possible
			if (sameReference) 
			{
				// Hour, leave
				if (startHour != null) 
				{
					return formatDate(context, GCDateUtils.DateFormat.HHmm, startHour);
				// No hour, leave out
				} 
				else 
				{
					return "";
				}
			// Different from reference, depends on hour whether or not we leave full data in
			} 
			else 
			{
				// Hours
				if (startHour != null) 
				{
					final Date datetime = GCDateUtils.datetimeWithDateAndTime(startDate, startHour);
					return formatDate(context, GCDateUtils.DateFormat.EEdMMMMHHmm, datetime);
				// Days
				} 
				else 
				{
					return formatDate(context, GCDateUtils.DateFormat.EEEdMMMM, startDate);
				}
			}
		}
	}
	
	/**
	 * Create a new date by adding days to the current one
	 * @param date the reference date
	 * @param daysToAdd the number of days to add (can be negative)
	 * @return the new <code>Date</code> object
	 */
	public static Date dateByAddingDays(Date date, long daysToAdd) 
	{
		// Adds a fixed daysToAdd * Time.GD_DAY milliseconds, not calendar days; the time zone is
		// not considered.
		return new Date(date.getTime() + (daysToAdd * Time.GD_DAY));
	}
	
	/**
	 * Create a new date by adding hours to the current one
	 * @param date the reference date
	 * @param hoursToAdd the number of hours to add (can be negative)
	 * @return the new <code>Date</code> object
	 */
	public static Date dateByAddingHours(Date date, long hoursToAdd) 
	{
		// Adds a fixed hoursToAdd * Time.GD_HOUR milliseconds.
		return new Date(date.getTime() + (hoursToAdd * Time.GD_HOUR));
	}
	
	/**
	 * Returns the difference in milliseconds with the current date
	 * @param date a date (substract it with {@link System#currentTimeMillis()})
	 * @return the result
	 */
	public static long intervalFromNow(Date date) 
	{
		// Positive for dates in the future, negative for dates in the past.
		return date.getTime() - System.currentTimeMillis();
	}

	/**
	 * Generates a relative range period starting from the current moment
	 * @param context the application context
	 * @param date a date relative to now
	 * @return a relative representation of the given date
	 */
	public static String whatsonRelativeIntervalFromNow(Context context, Date date) 
	{
		final long interval = GCDateUtils.intervalFromNow(date);
		// Days
		if (interval > Time.GD_DAY)
		{
			// Rounded up. Example: 25 hours ahead gives 2 days.
			int days = (int) Math.ceil((double)interval / Time.GD_DAY);
			return GOTextManager.from(context).getStringQuantity(20004, days, days);
		}
		// Hours
		else if (interval > Time.GD_MINUTE * 100L)
		{
			int hours = (int) Math.ceil((double)interval / Time.GD_HOUR);
			return GOTextManager.from(context).getStringQuantity(20005, hours, hours);
		}
		// Minutes
		else if (interval > 0)
		{
			int minutes = (int) Math.ceil((double)interval / Time.GD_MINUTE);
			return GOTextManager.from(context).getStringQuantity(20006, minutes, minutes);
		}
		
		// Reached for dates now or in the past.
		return GOTextManager.from(context).getString(50209);
	}
	
	/**
	 * Generates a relative range period starting from the current moment - FriendFinder specific
	 * @param context the application context
	 * @param date a date relative to now
	 * @return a relative representation of the given date
	 */
	public static String friendFinderLastLocationIntervalFromNow(Context context, Date date) 
	{
		// Negated so that a location in the past gives a positive interval.
		final long interval = -GCDateUtils.intervalFromNow(date);
		
		// Rounded up, so 1 to 60000 ms gives 1 minute.
		final int minutes = (int) Math.ceil((double)interval / Time.GD_MINUTE);
		
		// Under one minute, string 106521 is used; from one minute on, 106522 is used. Both
		// receive the same minute count.
		if (interval < Time.GD_MINUTE)
		{
			return String.format(GOTextManager.from(context).getString(106521), minutes);
		}
		else
		{
			return String.format(GOTextManager.from(context).getString(106522), minutes);
		}
	}
	
	/**
	 * Returns relative time
	 * @param context the android context
	 * @param date the comparison date
	 * @return the relative time
	 */
	public static String relativeTime(Context context, Date date) 
	{
		// The absolute value treats past and future dates alike.
		final long interval = Math.abs(GCDateUtils.intervalFromNow(date));
		// Seconds
		if (interval < Time.GD_MINUTE) 
		{
			int seconds = (int) Math.ceil((double)interval / Time.GD_SECOND);
			return GOTextManager.from(context).getStringQuantity(20012, seconds, seconds);
		}
		// Minutes
		else if (interval < Time.GD_HOUR) 
		{
			int minutes = (int) Math.ceil((double)interval / Time.GD_MINUTE);
			return GOTextManager.from(context).getStringQuantity(20013, minutes, minutes);
		}
		// Hours
		else if (interval < Time.GD_DAY) 
		{
			int hours = (int) Math.ceil((double)interval / Time.GD_HOUR);
			return GOTextManager.from(context).getStringQuantity(20014, hours, hours);
		}
		// Date
		else 
		{
			// From one day apart on, the actual date and time are shown instead of a relative
			// value.
			return formatDate(context, DateFormat.EEdMMMMHHmm, date);
		}
	}
	
	/**
	 * Return the twitter-like time representation of the difference between the current date and a previous date
	 * @param context the application context
	 * @param date a date relative to Now
	 * @return a twitter-like time representation of the difference
	 */
	public static String twitterTime(Context context, Date date)
	{
		final long fromNow = Math.abs(GCDateUtils.intervalFromNow(date));
		
		Date now = new Date();
		// hours
		if (now.getTime() - date.getTime() < Time.GD_DAY)
		{
			return formatDate(context, DateFormat.HHmm, date);
		}
		// days
		else if (fromNow <= Time.GD_DAY * 5L)
		{
			return formatDate(context, DateFormat.EEEEEEEE, date);
		}
		// date
		else
		{
			return formatDate(context, DateFormat.dMMMMyyyy, date);
		}
	}
	
	/**
	 * Flushes the formatters
	 */
	public static void flushFormatters()
	{
		fullDateFormat = null;
		weekdayDayMonthFormat = null;
		shortWeekdayDayMonthFormat = null;
		weekdayDayFormat = null;
		timeFormat = null;
		dayMonthTimeFormat = null;
		fullDateTimeFormat = null;
		dayShortMonthFormat = null;
		monthNameFormat = null;
		shortMonthFormat = null;
		dayOfMonthFormat = null;
		monthDayFormat = null;
		weekdayFullFormat = null;
		weekdayShortFormat = null;
		dayMonthYearFormat = null;
		hourFormat = null;
		weekdayNameFormat = null;
		
		// The pattern cache must be emptied too, because its entries are keyed by pattern only and
		// not by locale.
		formatCache.clear();
	}
	/**
	 * Formats the given data
	 * @param context the android context
	 * @param format the format for the representation
	 * @param date the date to represent
	 * @return the representation or <code>null</code> if something goes wrong
	 */
	public static String formatDate(Context context, DateFormat format, Date date) 
	{
		// Delegates to the constant, which returns null on any failure.
		return format.format(context, date);
	}
	
	/**
	 * Formats any <code>Date</code> object with the given format, uses <code>{@link SimpleDateFormat}</code> for all operations, making sure to cache all formatters
	 * @param context the android context
	 * @param format the date format
	 * @param date the date to represent
	 * @return the date representation according to the given format and locale, or <code>null</code> if any error occurs
	 */
	public static String formatDate(Context context, String format, Date date) 
	{
		// A formatter found here keeps the locale it was built with, even if the current locale
		// has since changed.
		SimpleDateFormat formatter = GCDateUtils.formatCache.get(format);
		
		try
		{
			if (formatter == null) 
			{
				formatter = new SimpleDateFormat(format, GOLocaleManager.from(context).getLocale());
				GCDateUtils.formatCache.put(format, formatter);
			}
	
			return formatter.format(date);
		}
		catch (Exception e)
		{
			
		}
		
		// Reached when the pattern is invalid or formatting throws, for example on a null date.
		return null;
	}
	
	private GCDateUtils()
	{
		
	}
	
	/**
	 * Date formatters
	 */
	public static enum DateFormat 
	{
		EEEEdMMMyyyy {
			@Override
			String format(Context context, Date date) 
			{
				try 
				{
					if (GCDateUtils.fullDateFormat == null) 
					{
						GCDateUtils.fullDateFormat = new SimpleDateFormat(GOTextManager.from(context).getString(10001), GOLocaleManager.from(context).getLocale());
					}
	
					return GCDateUtils.fullDateFormat.format(date);
				}
				catch (Exception e) 
				{
				
				}

				return null;
			}
		},
		EEEdMMMM {
			@Override
			String format(Context context, Date date) 
			{
				try 
				{
					if (GCDateUtils.weekdayDayMonthFormat == null) 
					{
						GCDateUtils.weekdayDayMonthFormat = new SimpleDateFormat(GOTextManager.from(context).getString(10002), GOLocaleManager.from(context).getLocale());
					}
	
					return GCDateUtils.weekdayDayMonthFormat.format(date);
				}
				catch (Exception e) 
				{
				
				}

				return null;
			}
		},
		EEEdMMM {
			@Override
			String format(Context context, Date date) 
			{
				try 
				{
					if (GCDateUtils.shortWeekdayDayMonthFormat == null) 
					{
						GCDateUtils.shortWeekdayDayMonthFormat = new SimpleDateFormat(GOTextManager.from(context).getString(10014), GOLocaleManager.from(context).getLocale());
					}
	
					return GCDateUtils.shortWeekdayDayMonthFormat.format(date);
				}
				catch (Exception e) 
				{
				
				}

				return null;
			}
		},
		MMMM {
			@Override
			String format(Context context, Date date) 
			{
				try 
				{
					if (GCDateUtils.monthNameFormat == null) 
					{
						GCDateUtils.monthNameFormat = new SimpleDateFormat("MMMM", GOLocaleManager.from(context).getLocale());
					}
	
					return GCDateUtils.monthNameFormat.format(date);
				}
				catch (Exception e) 
				{
				
				}

				return null;
			}
		},
		MMM {
			@Override
			String format(Context context, Date date) 
			{
				try 
				{
					if (GCDateUtils.shortMonthFormat == null) 
					{
						GCDateUtils.shortMonthFormat = new SimpleDateFormat("MMM", GOLocaleManager.from(context).getLocale());
					}
	
					return GCDateUtils.shortMonthFormat.format(date);
				}
				catch (Exception e) 
				{
				
				}

				return null;
			}
		},
		EEd {
			@Override
			String format(Context context, Date date) 
			{
				try 
				{
					if (GCDateUtils.weekdayDayFormat == null) 
					{
						GCDateUtils.weekdayDayFormat = new SimpleDateFormat(GOTextManager.from(context).getString(10003), GOLocaleManager.from(context).getLocale());
					}

					return GCDateUtils.weekdayDayFormat.format(date);
				}
				catch (Exception e) 
				{
				
				}

				return null;
			}
		},
		dMMM {
			@Override
			String format(Context context, Date date) 
			{
				try 
				{
					if (GCDateUtils.dayShortMonthFormat == null) 
					{
						GCDateUtils.dayShortMonthFormat = new SimpleDateFormat(GOTextManager.from(context).getString(10011), GOLocaleManager.from(context).getLocale());
					}
	
					return GCDateUtils.dayShortMonthFormat.format(date);
				}
				catch (Exception e) 
				{
				
				}

				return null;
			}
		},
		EEEEdMMMMyyyyHHmm {
			@Override
			String format(Context context, Date date) 
			{
				try 
				{
					if (GCDateUtils.fullDateTimeFormat == null) 
					{
						GCDateUtils.fullDateTimeFormat = new SimpleDateFormat(GOTextManager.from(context).getString(10005), GOLocaleManager.from(context).getLocale());
					}
	
					return GCDateUtils.fullDateTimeFormat.format(date);
				}
				catch (Exception e) 
				{
				
				}

				return null;
			}
		},
		EEdMMMMHHmm {
			@Override
			String format(Context context, Date date) 
			{
				try 
				{
					if (GCDateUtils.dayMonthTimeFormat == null) 
					{
						GCDateUtils.dayMonthTimeFormat = new SimpleDateFormat(GOTextManager.from(context).getString(10006), GOLocaleManager.from(context).getLocale());
					}
	
					return GCDateUtils.dayMonthTimeFormat.format(date);
				}
				catch (Exception e) 
				{
				
				}

				return null;
			}
		},
		HHmm {
			@Override
			String format(Context context, Date date) 
			{
				try 
				{
					if (GCDateUtils.timeFormat == null) 
					{
						GCDateUtils.timeFormat = new SimpleDateFormat(GOTextManager.from(context).getString(10004), GOLocaleManager.from(context).getLocale());
					}
	
					return GCDateUtils.timeFormat.format(date);
				}
				catch (Exception e) 
				{
				
				}

				return null;
			}
		},
		EEEEEEEE {
			@Override
			String format(Context context, Date date)
			{
				try
				{
					if (GCDateUtils.weekdayFullFormat == null)
					{
						GCDateUtils.weekdayFullFormat = new SimpleDateFormat("EEEEEEEE", GOLocaleManager.from(context).getLocale());
					}

					return GCDateUtils.weekdayFullFormat.format(date);
				}
				catch (Exception e)
				{

				}

				return null;
			}
		},
		EE {
			@Override
			String format(Context context, Date date)
			{
				try
				{
					if (GCDateUtils.weekdayShortFormat == null)
					{
						GCDateUtils.weekdayShortFormat = new SimpleDateFormat("EE", GOLocaleManager.from(context).getLocale());
					}

					return GCDateUtils.weekdayShortFormat.format(date);
				}
				catch (Exception e)
				{

				}

				return null;
			}
		},
		d {
			@Override
			String format(Context context, Date date)
			{
				try
				{
					if (GCDateUtils.dayOfMonthFormat == null)
					{
						GCDateUtils.dayOfMonthFormat = new SimpleDateFormat("d", GOLocaleManager.from(context).getLocale());
					}

					return GCDateUtils.dayOfMonthFormat.format(date);
				}
				catch (Exception e)
				{

				}

				return null;
			}
		},
		dMMMMyyyy {
			@Override
			String format(Context context, Date date)
			{
				try
				{
					if (GCDateUtils.dayMonthYearFormat == null)
					{
						GCDateUtils.dayMonthYearFormat = new SimpleDateFormat(GOTextManager.from(context).getString(10010), GOLocaleManager.from(context).getLocale());
					}

					return GCDateUtils.dayMonthYearFormat.format(date);
				}
				catch (Exception e)
				{

				}

				return null;
			}
		},
		HHh {
			@Override
			String format(Context context, Date date)
			{
				try
				{
					if (GCDateUtils.hourFormat == null)
					{
						GCDateUtils.hourFormat = new SimpleDateFormat(GOTextManager.from(context).getString(10012), GOLocaleManager.from(context).getLocale());
					}

					return GCDateUtils.hourFormat.format(date);
				}
				catch (Exception e)
				{

				}

				return null;
			}
		},
		MMMdd {
			@Override
			String format(Context context, Date date)
			{
				try
				{
					if (GCDateUtils.monthDayFormat == null)
					{
						GCDateUtils.monthDayFormat = new SimpleDateFormat(GOTextManager.from(context).getString(10015), GOLocaleManager.from(context).getLocale());
					}

					return GCDateUtils.monthDayFormat.format(date);
				}
				catch (Exception e)
				{

				}

				return null;
			}
		},
		EEE {
			@Override
			String format(Context context, Date date) 
			{
				try 
				{
					if (GCDateUtils.weekdayNameFormat == null) 
					{
						GCDateUtils.weekdayNameFormat = new SimpleDateFormat(GOTextManager.from(context).getString(10016), GOLocaleManager.from(context).getLocale());
					}

					return GCDateUtils.weekdayNameFormat.format(date);
				}
				catch (Exception e) 
				{
				
				}

				return null;
			}
		};
		
		/**
		 * Implemented per constant; returns null instead of throwing.
		 */
		abstract String format(Context context, Date date);
	}
}
