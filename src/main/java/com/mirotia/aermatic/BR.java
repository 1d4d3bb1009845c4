package com.mirotia.aermatic;

/**
 * Ids of the data-binding variables, in the order the binding classes use them (0 means all).
 */
public class BR {
  public static final int _all = 0;

  public static final int aerDevice = 1;

  public static final int aerDeviceSchedule = 2;

  public static final int aerDeviceVariant = 3;

  public static final int connectionStatus = 4;

  public static final int updateAvailable = 5;

  public static final int user = 6;
}
