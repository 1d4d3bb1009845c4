/*
 * Pairs one device with a list of its variant records, holding both in public fields.
 */
package com.mirotia.aermatic.models;

import java.util.List;

public class DeviceWithVariant {
    public AerDevice aerDevice;

    public List<AerDeviceVariant> aerDeviceVariant;
}
