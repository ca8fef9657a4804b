/*
 * Maps numeric ad load error codes 0 to 3 to constant names and readable messages.
 */
package com.brareto.AdMob;

import androidx.annotation.NonNull;

 public enum eLoadAdErrorCode {
    ERROR_CODE_INTERNAL_ERROR(0, "Something happened internally; for instance, an invalid response was received from the ad server"),
    ERROR_CODE_INVALID_REQUEST(1, "The ad request was invalid; for instance, the ad unit ID was incorrect"),
    ERROR_CODE_NETWORK_ERROR(2, "The ad request was unsuccessful due to network connectivity"),
    ERROR_CODE_NO_FILL(3, "The ad request was successful, but no ad was returned due to lack of ad inventory");

    /**
     * Linear search over the constants; any value outside 0 to 3 yields null, which callers must
     * handle.
     */
    public static eLoadAdErrorCode fromValue(int value) {
        for (eLoadAdErrorCode code : values()) {
            if (code.value == value)
                return code;
        }

        return null;
    }

     private final int value;
     private final String msg;

     eLoadAdErrorCode(int value, String msg) {
        this.value = value;
        this.msg = msg;
    }

    @NonNull
    @Override
    public String toString() {
        // Joins value, constant name and message, e.g. "2: ERROR_CODE_NETWORK_ERROR-" followed by
        // that constant's message.
        return value + ": " + super.toString() + "-" + msg;
    }
}
