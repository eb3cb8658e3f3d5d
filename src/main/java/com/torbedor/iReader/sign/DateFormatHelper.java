/*
 * Formats and parses yyyyMMdd date strings with one SimpleDateFormat per thread, which getFormat
 * creates on first use and keeps in a ThreadLocal, because SimpleDateFormat instances are not safe
 * to share between threads.
 */
package com.torbedor.iReader.sign;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatHelper {

    private static final String DATE_PATTERN = "yyyyMMdd";
    private static ThreadLocal<DateFormat> formatHolder = new ThreadLocal<DateFormat>();

    public static String format2(Date date) {
        return getFormat().format(date);
    }

    public static DateFormat getFormat() {
        DateFormat format = formatHolder.get();
        if (format == null) {
            format = new SimpleDateFormat(DATE_PATTERN);
            formatHolder.set(format);
        }
        return format;
    }

    public static Date parse2(String date) throws ParseException {
        return getFormat().parse(date);
    }
}
