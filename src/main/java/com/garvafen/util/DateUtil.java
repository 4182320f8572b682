/*
 * Converts between Date values and display or feed text. parseDate runs a fixed chain of absolute
 * patterns, then relative phrases, then ISO-like forms. The first non-null result wins, and the
 * current time is the fallback. toRelativeTime parses a "yyyy-MM-dd HH:mm:ss" string and renders
 * the elapsed time in words. Most helpers build a new SimpleDateFormat on each call, but
 * formatTime and parseRfc reuse formats held in static fields. The remaining helpers compute dates
 * relative to now.
 */
package com.garvafen.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtil {
    private static SimpleDateFormat FULL_FORMAT = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
    /**
     * Every formatTime call shares this instance, which uses the default locale and time zone, so
     * one Date renders differently on devices set to different zones.
     */
    private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    /**
     * Day and month names are matched in the default locale, and the zone must be a numeric offset
     * such as +0500.
     */
    private static SimpleDateFormat RFC_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
    private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");
    private static String TAG = "DateUtil";

    /**
     * The resulting Date is the same instant whatever the Calendar's default zone is.
     */
    public static Date fromMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.getTime();
    }

    public static String formatTime(Date date) {
        return TIME_FORMAT.format(date);
    }

    /**
     * If the text does not match the pattern, the null Date makes formatRelative throw inside its
     * own catch, so the result is an empty string.
     */
    public static String toRelativeTime(String text) {
        Date date = parseWithPattern(text, "yyyy-MM-dd HH:mm:ss");
        return formatRelative(date);
    }

    private static String formatRelative(Date date) {
        String result = "";

        try {
            // Elapsed whole days, truncated toward zero, so 36 hours gives 1.
            long days = ((new Date()).getTime() - date.getTime()) / 86400000L;
            if(days == 0L) {
                // For 90 minutes elapsed: 5400000 ms gives 5400 s, so seconds is 0, totalMinutes
                // 90, minutes 30 and hours 1, which yields "1 hour ago".
                long elapsedMillis = (new Date()).getTime() - date.getTime();
                long totalSeconds = elapsedMillis / 1000L;
                long seconds = totalSeconds % 60L;
                long totalMinutes = totalSeconds / 60L;
                long minutes = totalMinutes % 60L;
                long hours = totalMinutes / 60L;
                if(hours == 0L && minutes == 0L) {
                    result = seconds + " seconds ago";
                } else if(hours == 0L && minutes == 1L) {
                    result = "1 minute ago";
                } else if(hours == 0L) {
                    result = minutes + " minutes ago";
                } else if(hours == 0L && minutes == 0L) {
                    result = seconds + " seconds ago";
                } else if(hours == 1L) {
                    result = "1 hour ago";
                } else {
                    result = hours + " hours ago";
                }
            } else if(days == 1L) {
                result = "1 day ago";
            } else if(days > 365L) {
                SimpleDateFormat yearFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
                long years = days / 365L;
                result = yearFormat.format(date) + " " + years + " years ago";
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
                result = dateFormat.format(date) + " " + days + " days ago";
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to parse the publish date error:" + e.getMessage());
        }

        return result;
    }

    public static Date parseDate(String input) {
        Date date = null;

        try {
            // The attempts run in order and each runs only while date is still null, so reordering
            // them changes which pattern claims ambiguous input.
            date = parseRfc(input);
            if(date == null) {
                date = tryParseDirect(input);
            }

            if(date == null) {
                date = tryParse(input, "E, dd MMM yyyy HH:mm:ss z");
            }

            if(date == null) {
                date = tryParse(input, "dd MMM yyyy");
            }

            if(date == null) {
                // Takes the text after the first "on", as in "Posted on <month name> dd, yyyy".
                // When "on" is absent, indexOf gives -1, so the substring starts at index 1. An
                // empty input throws here, and the outer catch then returns null.
                String afterOn = input.substring(input.indexOf("on") + 2).trim();
                date = tryParseLocale(afterOn, "MMMM dd, yyyy", Locale.ENGLISH);
            }

            // Relative forms such as "1 hour ago", "3 hours ago" or "15 mins. ago"
            if(date == null) {
                try {
                    Calendar calendar;
                    String amount;
                    // "3 hours ago" does not contain "hour ago" because an "s" follows "hour", so
                    // only the singular form reaches this branch.
                    if(input.contains("hour ago")) {
                        calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        calendar.add(Calendar.HOUR, -1);
                        date = calendar.getTime();
                    } else if(input.contains("hours ago")) {
                        // "3 hours ago" gives amount "3 ", which trims and parses to 3, so the
                        // result is now minus 3 hours.
                        amount = input.substring(0, input.indexOf("hours ago"));
                        Log.v(TAG, "hrsAgo:" + amount);
                        int hours = Integer.parseInt(amount.trim());
                        calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        calendar.add(Calendar.HOUR, hours * -1);
                        date = calendar.getTime();
                    } else if(input.contains("mins. ago")) {
                        amount = input.substring(0, input.indexOf("mins. ago"));
                        Log.v(TAG, "minsAgo:" + amount);
                        int minutes = Integer.parseInt(amount.trim());
                        calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        calendar.add(Calendar.MINUTE, minutes * -1);
                        date = calendar.getTime();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error converting date [" + input + "] caused by:" + e.toString());
                }
            }

            if(date == null) {
                date = tryParse(input, "yyyy HH:mm:ss z");
            }

            if(date == null) {
                date = tryParse(input, "yyyy-MM-dd HH:mm:ss z");
            }

            if(date == null) {
                // Reassigning input means the following step sees the rewritten text.
                // "yyyy-MM-ddTHH:mm:ssZ" becomes "yyyy-MM-dd HH:mm:ssGMT+00:00".
                input = input.replace("T", " ").replace("Z", "GMT+00:00");
                date = tryParse(input, "yyyy-MM-dd HH:mm:ssz");
            }

            if(date == null) {
                // Drops everything from the last dot onward, so "…HH:mm:ss.123" keeps only
                // "…HH:mm:ss".
                if(input.contains(".")) {
                    input = input.substring(0, input.lastIndexOf("."));
                }

                input = input.replace("T", " ");
                date = tryParse(input, "yyyy-MM-dd HH:mm:ss");
            }

            if(date == null) {
                // Falls back to the current time, so the method returns null only when an
                // exception reaches the outer catch.
                Log.e(TAG, "Unabled to parse date:" + input);
                date = new Date();
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to parse the publish date [" + input + "] caused by:" + e.toString());
        }

        return date;
    }

    private static Date parseWithPattern(String text, String pattern) {
        Date date = null;

        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            date = format.parse(text);
        } catch (Exception e) {
            Log.e(TAG, "failed to parse the publish date [" + text + "] caused by:" + e.toString());
        }

        return date;
    }

    private static Date tryParse(String text, String pattern) {
        Date date = null;

        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            date = format.parse(text);
        } catch (Exception e) {
        }

        return date;
    }

    private static Date tryParseLocale(String text, String pattern, Locale locale) {
        Date date = null;

        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            date = format.parse(text);
        } catch (Exception e) {
        }

        return date;
    }

    private static Date tryParseDirect(String text) {
        Date date = null;

        try {
            date = new Date(text);
        } catch (Exception e) {
        }

        return date;
    }

    /**
     * Returns null on any failure, including null text, whose endsWith throws.
     */
    private static Date parseRfc(String text) {
        Date date = null;

        try {
            // Pad the zone offset with zeros until it ends in "00"
            String padded;
            // An offset like "+05" gains zeros, first "+050" and then "+0500". Text already ending
            // in "00" is left as is.
            for(padded = text; !padded.endsWith("00"); padded = padded + "0") {
            }

            date = RFC_FORMAT.parse(padded);
        } catch (Exception e) {
        }

        return date;
    }

    public static Date yesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.add carries across month and year boundaries.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    public static Date threeDaysAgo(int unused) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Subtracts three calendar days from the current time, and the argument does not affect
        // the result.
        calendar.add(Calendar.DAY_OF_MONTH, -3);
        return calendar.getTime();
    }
}
