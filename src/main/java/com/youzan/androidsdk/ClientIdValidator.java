/*
 * Checks a client ID and returns it trimmed. It rejects null, empty or all-whitespace input, and
 * also any space or tab left inside after trimming.
 */
package com.youzan.androidsdk;

import android.text.TextUtils;

public class ClientIdValidator {
    public static String validateClientId(String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("clientId should not be empty");
        }
        String trimmed = clientId.trim();
        if (trimmed.isEmpty()) {
            throw new IllegalArgumentException("clientId should not be empty");
        }
        // Only spaces and tabs are checked here, so " ab " returns "ab" but "a b" throws.
        if (trimmed.indexOf(' ') != -1 || trimmed.indexOf('\t') != -1) {
            throw new IllegalArgumentException("clientId should not contain empty characters");
        }
        return trimmed;
    }
}
