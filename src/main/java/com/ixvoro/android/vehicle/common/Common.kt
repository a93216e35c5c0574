/*
 * Top-level helpers that pass formatting, image loading, JSON, date and phone work to the
 * AppManager returned by AppManager.get(), plus string checks for XML-legal characters, runs of
 * four stepping characters and four repeated characters. The date helpers return null for null
 * input (formatDate) or hand null on to formatTime.
 */
package com.ixvoro.android.vehicle.common

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import androidx.annotation.ColorInt
import org.joda.time.DateTime
import java.util.Date
import java.util.regex.Matcher
import java.util.regex.Pattern

fun appManager(): AppManager {
    return AppManager.get()
}

fun format(resId: Int, vararg args: Any?): String {
    return appManager().format(resId, *args)
}

fun View.loadImage(url: String?) {
    appManager().loadViewImage(this, url)
}

fun Any?.toJson(): String = appManager().toJson(this)

fun SpannableStringBuilder.appendText(text: String, @ColorInt textColor: Int): SpannableStringBuilder {
    appManager().kit().view().appendTextColor(this, text, textColor)
    return this
}

fun DateTime?.format(pattern: String = "dd-MM-yyyy HH:mm:ss"): String {
    return appManager().formatTime(this, pattern)
}

fun Any?.toNonNull(): String {
    return appManager().kit().string().toNonNull(this)
}

fun formatDate(time: Long?): String? {
    if (time == null)
        return null
    return appManager().formatDate(Date(time))
}

fun formatDate(date: Date?): String? {
    if (date == null)
        return null
    return appManager().formatDate(date)
}

fun formatTime(time: Long?, pattern: String = "dd-MM-yyyy HH:mm:ss"): String {
    return appManager().formatTime(time?.let { DateTime(it) }, pattern)
}

fun callPhone(phone: String) {
    appManager().kit().phone().call(appManager().context, phone)
}

// Accepts only characters that are allowed in XML text
fun isLegalChar(text: String): Boolean {
    // Empty or null text counts as legal.
    if (TextUtils.isEmpty(text))
        return true
    text.codePoints().toArray().forEach { c ->
        if (c != 0x9
                && c != 0xA
                && c != 0xD
                && (c < 0x20 || c > 0xD7FF)
                && (c < 0xE000 || c > 0xFFFD)) {
            // Code points of 0x10000 and above fall outside every listed range but still pass
            // here, because only smaller ones return false.
            if (c < 0x10000) return false
        }
    }
    return true
}

// True when four consecutive characters ascend or descend by one
fun isOrder(result: String): Boolean {
    val list: List<Int> = stringToAscii(result)
    // Fewer than two characters can never form a run.
    if (list.size <= 1) {
        return false
    }
    var value = -1
    var s = 0
    for (i in 0 until list.size - 1) {
        // k is 1 when the next character is one lower, 0 when it is one higher, and -1 for any
        // other step.
        val k = when {
            list[i] == list[i + 1] + 1 -> 1
            list[i] == list[i + 1] - 1 -> 0
            else -> -1
        }
        // s counts same-direction single steps; a non-step resets it to 0 and a change of
        // direction restarts it at 1. For "abcd" (97,98,99,100) every k is 0, s goes 1,2,3, and
        // the loop stops with true; "abc" only reaches 2.
        s = when {
            k == -1 -> 0
            k != value && value != -1 -> 1
            else -> s + 1
        }
        if (s == 3) {
            break
        }
        value = k
    }
    return s >= 3
}

/**
 * Checks each run of four or more letters, or four or more digits, and stops at the first ordered
 * one, so "ab12" matches no run and gives false.
 */
fun isOrderByLetter(str: String): Boolean {
    // regex for numbers and letter
    val regex = "([a-zA-Z]{4,})|([\\d]{4,})"
    val pattern: Pattern = Pattern.compile(regex)
    val matcher: Matcher = pattern.matcher(str)
    var ordered = false
    while (matcher.find()) {
        val result = matcher.group()
        ordered = isOrder(result)
        if (ordered) {
            break
        }
    }
    return ordered
}

/**
 * Values are UTF-16 char codes, so characters outside ASCII give codes above 127.
 */
fun stringToAscii(result: String): List<Int> {
    return result.toCharArray().map {
        it.toInt()
    }
}

/**
 * True for any digit or letter repeated four or more times in a row, such as "1111"; case counts,
 * so "aAaa" does not match.
 */
fun isRepeat(str: String): Boolean = Pattern.compile("([\\d]|[a-z]|[A-Z])\\1{3,}").matcher(str).find()

const val EVENT_APP_UPDATE = "event_app_update"
/**
 * Ends the login session when observed on mainData by ViewFragment.
 */
const val EVENT_APP_TOKEN_ERROR = "event_app_token_error"

/**
 * Matches 12 digits starting with 14, 12 digits starting with 3, or 9 digits starting with 6.
 */
const val CONST_SEAL_REGEX = "(^14\\d{10}\$)|(^3\\d{11}\$)|(^6\\d{8}\$)"
