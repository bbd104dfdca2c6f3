/*
 * Counts whole months between the birthday and today and shows them as years and months; text that
 * doesn't parse gives an empty string.
 */
package com.torletec.zhuozan.baby.business.util

import android.content.Context
import com.torletec.zhuozan.baby.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The baby's age from the birthday ("yyyy-M-d"), and the range a birthday may be picked from:
 * from twelve years ago up to today.
 */
object AgeFormatter {

    private const val MAX_AGE_YEARS = 12

    fun format(context: Context, birthday: String): String {
        val birth = Calendar.getInstance()
        try {
            birth.time = SimpleDateFormat("yyyy-M-d", Locale.getDefault()).parse(birthday)!!
        } catch (e: ParseException) {
            return ""
        }
        val today = Calendar.getInstance()
        var months = (today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12 + today.get(Calendar.MONTH) - birth.get(Calendar.MONTH)
        // A month only counts once its day is reached. Born on the 20th, 5 years and 2 months
        // earlier by month, with today the 10th: 62 - 1 = 61 months, shown as 5 years 1 month.
        if (today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--
        }
        // A future birthday gives 0 instead of a negative age.
        months = Math.max(months, 0)
        return context.getString(R.string.age_year_month, months / 12, months % 12)
    }

    fun maxBirthdayTime(): Long = System.currentTimeMillis()

    fun minBirthdayTime(): Long = Calendar.getInstance().apply { add(Calendar.YEAR, -MAX_AGE_YEARS) }.timeInMillis
}
