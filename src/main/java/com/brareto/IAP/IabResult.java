/*
 * Pairs a billing response code with readable text. A blank message is replaced by IabHelper's
 * description of the code, and otherwise that description is appended in parentheses. Only code 0
 * counts as success.
 */
package com.brareto.IAP;

public class IabResult {
    int response;
    String message;
    public IabResult(int response, String message) {
        this.response = response;
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    public int getResponse() {
        return response;
    }
    public String getMessage() {
        return message;
    }
    public boolean isSuccess() {
        return response == 0;
    }
    public boolean isFailure() {
        return !isSuccess();
    }
    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
