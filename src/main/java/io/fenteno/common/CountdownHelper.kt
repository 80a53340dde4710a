package io.fenteno.common

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Countdown tags of label texts, replaced by the time left until an end date.
 */
object CountdownHelper {

    enum class CountdownTag(val tag: String) {
        DAYS("{{COUNTDOWN_DAYS}}"),
        HOURS("{{COUNTDOWN_HOURS}}"),
        MINUTES("{{COUNTDOWN_MINUTES}}"),
        SECONDS("{{COUNTDOWN_SECONDS}}")
    }

    /**
     * Replaces the tag in the text by the days (in all), or the hours, minutes or seconds (within
     * the day, hour or minute) left until the date, two digits at least; "00" when there is no
     * date or it has passed. Returns the text and the date counted to.
     */
    fun parse(tag: CountdownTag, date: Date?, text: String): Pair<String, Date?> {
        if (!text.contains(tag.tag)) return text to date
        val left = date?.let { maxOf(0L, it.time - System.currentTimeMillis()) } ?: 0L
        val value = when (tag) {
            CountdownTag.DAYS -> TimeUnit.MILLISECONDS.toDays(left)
            CountdownTag.HOURS -> TimeUnit.MILLISECONDS.toHours(left) % 24
            CountdownTag.MINUTES -> TimeUnit.MILLISECONDS.toMinutes(left) % 60
            CountdownTag.SECONDS -> TimeUnit.MILLISECONDS.toSeconds(left) % 60
        }
        return text.replace(tag.tag, String.format("%02d", value)) to date
    }

    fun getEndDate(seconds: Long): Date = Date(System.currentTimeMillis() + seconds * 1000)
}

fun String?.containsCountdownTag(): Boolean =
    this != null && CountdownHelper.CountdownTag.values().any { this.contains(it.tag) }
