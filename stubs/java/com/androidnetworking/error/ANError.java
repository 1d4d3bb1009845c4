package com.androidnetworking.error;

/**
 * Stand-in for Fast Android Networking's ANError: a failed request. An HTTP error status carries
 * its code and the response body; a connection ("connectionError") or parse ("parseError")
 * failure carries only its detail and cause.
 */
public class ANError extends Exception {

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(int errorCode, String errorBody) {
        super("HTTP " + errorCode + ": " + errorBody);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = "responseFromServerError";
    }

    public ANError(String errorDetail, Throwable cause) {
        super(cause);
        this.errorCode = 0;
        this.errorBody = null;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
