package com.bravelor.cwdtranscoderlibrary.utils;

import java.util.UUID;

/**
 * The device's characteristics: the same UUIDs as the app's helpers.Constants.
 */
public class Constants {
    public static final String TAG = "CWD Transcoder Library";
    public static final UUID RESPONSE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID PROVISION_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID ACTION_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID SCHED_UUID = UUID.fromString("6E400004-B5A3-F393-E0A9-E50E24DCCA9E");
}
