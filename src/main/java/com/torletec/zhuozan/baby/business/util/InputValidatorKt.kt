/*
 * Checks form input: an 11-digit mobile number, an 8 to 20 character password of letters and
 * digits, an 8-letter invitation code, and a non-blank name and birthday. Only ASCII counts as a
 * letter or digit.
 */
package com.torletec.zhuozan.baby.business.util

import android.text.TextUtils

fun verifyMobile(mobile: String): Boolean {
    // Spaces are stripped first, so "138 0000 0000" is checked as 13800000000.
    val str = mobile.replace(" ", "")
    if (TextUtils.isEmpty(str) || str.length != 11) return false
    val regex = Regex("^1(3[0-9]|4[5-8]|5[0-35-9]|66|7[0-9]|8[0-9]|9[89])\\d{8}$")
    return str.matches(regex)// 移动、联通、电信运营商的号码段
}

fun verifyPassWord(password: String): Boolean {
    // Any other character fails the password at once. "abc12345" passes, while "abcdefgh" fails
    // for lacking a digit.
    if (TextUtils.isEmpty(password) || password.length !in 8..20) return false

    var hasLetter = false
    var hasNumber = false
    password.forEach {
        if (isLetter(it)) {
            hasLetter = true
        } else if (isDigit(it)) {
            hasNumber = true
        } else {
            return false
        }
    }

    return hasLetter && hasNumber
}

fun isInvitationCode(code: String) = code.length == 8 && isTextString(code)

/**
 * An empty string returns true, so callers must check the length themselves.
 */
fun isTextString(str: String): Boolean {
    str.toCharArray().forEach {
        if (!isLetter(it)) return false
    }
    return true
}

fun verifyName(name: String): Boolean {
    return !TextUtils.isEmpty(name.trim())
}

fun verifyBirthDay(birthday: String): Boolean {
    return !TextUtils.isEmpty(birthday)
}

fun isLetter(c: Char): Boolean {
    return (c in 'a'..'z') || (c in 'A'..'Z')
}

fun isDigit(c: Char): Boolean {
    return c in '0'..'9'
}
