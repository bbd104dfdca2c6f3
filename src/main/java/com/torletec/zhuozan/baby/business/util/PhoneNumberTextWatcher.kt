/*
 * Formats an EditText's digits as "xxx xxxx xxxx" while typing. beforeTextChanged records the old
 * length and space count and clears the buffer. onTextChanged copies the new text and decides
 * whether to format. afterTextChanged regroups the buffer, writes it back and restores the cursor.
 */
package com.torletec.zhuozan.baby.business.util

import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.widget.EditText

class PhoneNumberTextWatcher(private val editText: EditText) : TextWatcher {
    private var beforeTextLength = 0
    private var onTextLength = 0
    private var isChanged = false

    private var location = 0
    private var spacesBefore = 0
    private val buffer = StringBuffer()

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        beforeTextLength = s.length
        if (buffer.isNotEmpty())
            buffer.delete(0, buffer.length)
        spacesBefore = 0
        for (i in s.indices) {
            if (s[i] == ' ') {
                spacesBefore++
            }
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        onTextLength = s.length
        buffer.append(s.toString())
        // Equal lengths or at most 2 characters skip formatting. If isChanged is already true,
        // this is the nested call caused by setText below. Clearing the flag makes that nested
        // afterTextChanged return, which stops endless recursion.
        if (onTextLength == beforeTextLength || onTextLength <= 2 || isChanged) {
            isChanged = false
            return
        }
        isChanged = true
    }

    override fun afterTextChanged(s: Editable) {
        if (!isChanged) return
        location = editText.selectionEnd
        var index = 0
        while (index < buffer.length) {
            if (buffer[index] == ' ') buffer.deleteCharAt(index) else index++
        }
        // Regroup the digits as "xxx xxxx xxxx"
        index = 0
        var spaces = 0
        while (index < buffer.length) {
            // Inserting at 3 shifts the later digits, so index 8 falls after seven digits:
            // "12345678901" becomes "123 4567 8901".
            if (index == 3 || index == 8) {
                buffer.insert(index, ' ')
                if (location >= index) {
                    spaces++
                }
            }
            index++
        }
        // For example, typing a fourth digit gives "1234" with the cursor at 4. One space is added
        // at index 3, so the cursor moves to 5, just after the new digit.
        if (spaces > spacesBefore) {
            location += spaces - spacesBefore
        }
        val tempChar = CharArray(buffer.length)
        buffer.getChars(0, buffer.length, tempChar, 0)
        val str = buffer.toString()
        if (location > str.length) {
            location = str.length
        } else if (location < 0) {
            location = 0
        }
        // setText fires this watcher again; the isChanged check in onTextChanged absorbs that
        // call.
        editText.setText(str)
        try {
            Selection.setSelection(
                editText.text as Spannable,
                location
            )
        } catch (e: Exception) {
        }
        isChanged = false
    }

}
