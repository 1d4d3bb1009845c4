/*
 * Logs errors under the library tag, and a null message prints as "null".
 */
package com.bravelor.cwdblelibrary.utils;

import android.util.Log;

public class CwdLogger {
    public static void error(String msg){
        Log.e(Constants.TAG,""+msg);
    }
}
