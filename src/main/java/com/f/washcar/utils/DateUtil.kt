package com.f.washcar.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    /**
     * Milliseconds since the epoch of date, read in the given format, e.g.
     * dateToStamp("yyyy-MM-dd HH:mm:ss", "2021-05-01 08:00:00").
     */
    fun dateToStamp(format: String, date: String?): Long {
        // Throws on a null date or on text that does not match format. The text is read in the
        // default time zone.
        return SimpleDateFormat(format, Locale.getDefault()).parse(date!!)!!.time
    }

    /**
     * millis written in the given format, e.g. getTime("yyyy.MM.dd", millis) gives "2021.05.01".
     */
    fun getTime(format: String, millis: Long): String {
        // The millis are written in the default time zone.
        return SimpleDateFormat(format, Locale.getDefault()).format(Date(millis))
    }
}
