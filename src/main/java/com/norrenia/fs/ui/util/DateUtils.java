package com.norrenia.fs.ui.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Utility facade for date related operation.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

    private static final String SERVER_PATTERN = "yyyy-MM-dd";
    private static final String UI_DATE_PATTERN = "MM/dd/yyyy";

    private static DateFormat sServerDateFormat = new SimpleDateFormat(SERVER_PATTERN);
    private static DateFormat sUiDateFormat = new SimpleDateFormat(UI_DATE_PATTERN);

    private static String TAG = DateUtils.class.getName();

    /**
     * Construct date time from time in second.
     */
    public static Date getDate(String aTimeInSecond) {
        final Calendar cal = Calendar.getInstance();
        // Seconds become milliseconds as a long, so "1500000000" gives 1500000000000 ms without
        // int overflow. Null or non-numeric input throws NumberFormatException.
        cal.setTimeInMillis(Long.parseLong(aTimeInSecond) * 1000L);
        return cal.getTime();
    }

    public static String getRelativeTimeSpanString(long time) {
        return customizeRelativeTimeSpan(getNativeRelativeTimeSpanString(time));
    }

    public static String getNativeRelativeTimeSpanString(long time) {
        final Locale currentLocale = Locale.getDefault();
        // The system formatter is forced to US English so its output holds the exact English
        // phrases that customizeRelativeTimeSpan looks for.
        if (!currentLocale.equals(Locale.US)) {
            Locale.setDefault(Locale.US);
        }
        final String relativeTimeSpan = android.text.format.DateUtils.getRelativeTimeSpanString(
                time, System.currentTimeMillis(), 0L).toString();
        // Puts back the caller's default locale, which is process-wide.
        Locale.setDefault(currentLocale);

        return relativeTimeSpan;
    }

    private static String customizeRelativeTimeSpan(String aRelativeTimeSpan) {
        // Each phrase is replaced once, so "5 minutes ago" becomes "5m" and "yesterday" becomes
        // "1d". Text that matches no phrase is returned unchanged.
        return aRelativeTimeSpan.replaceFirst(" second ago", "s").replaceFirst(" seconds ago", "s")
                .replaceFirst(" minute ago", "m").replaceFirst(" minutes ago", "m")
                .replaceFirst(" hour ago", "h").replaceFirst(" hours ago", "h")
                .replaceFirst("yesterday", "1d").replaceFirst(" days ago", "d");
    }

    /**
     * Get age from birthday.
     * 
     * @param aBirthday the birthday whose age need to get
     * @return the age of {@link aBirthday}
     */
    public static final int getAge(Date aBirthday) {
        final Calendar cal1 = Calendar.getInstance();
        cal1.setTime(aBirthday);
        final Calendar cal2 = Calendar.getInstance();
        // Takes off one year when today's month and day are before the birthday's, compared as
        // month and day so that a leap day does not shift them. Born 1 March 2000 and checked on
        // 1 March 2021, the result is 21.
        final int factor = (cal2.get(Calendar.MONTH) * 100 + cal2.get(Calendar.DAY_OF_MONTH)
                < cal1.get(Calendar.MONTH) * 100 + cal1.get(Calendar.DAY_OF_MONTH)) ? -1 : 0;
        return cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR) + factor;
    }

    /**
     * Format date string from server to date string whose format is used in UI.
     * 
     * @param aServerDate the server date string("yyyy-MM-dd")
     * @return date string after format(MM/dd/yyyy)
     */
    public static String format(String aServerDate) {
        String uiDate;
        try {
            // Turns "2020-03-05" into "03/05/2020". If parsing fails, the error is logged and the
            // result is an empty string, not an exception.
            final Date serverDate = sServerDateFormat.parse(aServerDate);
            uiDate = sUiDateFormat.format(serverDate);
        } catch (ParseException e) {
            Log.e(TAG, "Failed to parse server date " + aServerDate);
            uiDate = "";
        }
        return uiDate;
    }
}
