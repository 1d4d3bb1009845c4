/*
 * Declares the device queries that Room runs against device_profiles. Rows are soft deleted: some
 * queries exclude rows whose deleted_at is set, and others, such as getDevicesByAction,
 * getDeletedDevices, getDeviceByMacAddress and the id lookups, include them. Inserts replace on
 * conflict and updates match by primary key.
 */
package com.mirotia.aermatic.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.DeviceWithVariant;

import java.util.List;

/**
 * Devices in device_profiles. Implemented by DeviceDao_Impl; the annotations record the SQL it
 * runs. Single-row lookups give null when nothing matches.
 */
@Dao
public interface DeviceDao {
    /**
     * On a clash with an existing key, SQLite deletes the old row and inserts this one; the
     * returned long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long addDevice(AerDevice device);

    /**
     * Matches the row by primary key; if none matches, nothing changes.
     */
    @Update
    void updateDevice(AerDevice device);

    @Query("SELECT * FROM device_profiles WHERE deleted_at IS NULL")
    List<AerDevice> getDevices();

    /**
     * Same rows as getDevices, each paired with its variant by DeviceWithVariant.
     */
    @Query("SELECT * FROM device_profiles WHERE deleted_at IS NULL")
    List<DeviceWithVariant> getDevicesWithVariants();

    @Query("SELECT * FROM device_profiles WHERE user_id = :userId AND deleted_at IS NULL")
    List<DeviceWithVariant> getDevicesWithVariants(String userId);

    /**
     * Deleted rows are not filtered out here.
     */
    @Query("SELECT * FROM device_profiles WHERE user_id = :userId AND cloud_sync_action = :syncAction")
    List<AerDevice> getDevicesByAction(String userId, String syncAction);

    @Query("SELECT * FROM device_profiles WHERE deleted_at IS NOT NULL")
    List<AerDevice> getDeletedDevices();

    /**
     * Includes soft-deleted rows; getDeviceByMac below is the form that skips them.
     */
    @Query("SELECT * FROM device_profiles WHERE device_mac_address = :macAddress LIMIT 1")
    AerDevice getDeviceByMacAddress(String macAddress);

    @Query("SELECT * FROM device_profiles WHERE device_mac_address = :macAddress AND deleted_at IS NULL LIMIT 1")
    AerDevice getDeviceByMac(String macAddress);

    @Query("SELECT * FROM device_profiles WHERE device_id = :deviceId LIMIT 1")
    AerDevice getDeviceById(int deviceId);

    @Query("SELECT * FROM device_profiles WHERE device_uid = :deviceId LIMIT 1")
    AerDevice getDeviceByUid(long deviceId);

    /**
     * A row whose firmware_version is NULL never matches, because != with NULL is not true in SQL;
     * a null argument matches no rows.
     */
    @Query("SELECT * FROM device_profiles where firmware_version != :firmwareVersion AND deleted_at IS NULL")
    List<AerDevice> getOutdatedDevices(String firmwareVersion);

    /**
     * Counts the same rows getOutdatedDevices returns.
     */
    @Query("SELECT count(device_id) FROM device_profiles where firmware_version != :firmwareVersion AND deleted_at IS NULL")
    int getCountOfOutdatedDevices(String firmwareVersion);
}
