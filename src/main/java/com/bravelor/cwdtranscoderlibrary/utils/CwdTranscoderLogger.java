package com.bravelor.cwdtranscoderlibrary.utils;

import android.util.Log;

public class CwdTranscoderLogger {
    public static void error(String msg) {
        Log.e(Constants.TAG, "" + msg);
    }
}
