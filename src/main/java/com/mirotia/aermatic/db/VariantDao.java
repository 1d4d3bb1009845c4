package com.mirotia.aermatic.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mirotia.aermatic.models.AerDeviceVariant;

import java.util.List;

/**
 * Variants in device_variants, keyed by variant_id. Implemented by VariantDao_Impl; the
 * annotations record the SQL it runs.
 */
@Dao
public interface VariantDao {
    /**
     * Every stored variant, in no set order since there is no ORDER BY; an empty list, not null,
     * when none are stored.
     */
    @Query("SELECT * FROM device_variants")
    List<AerDeviceVariant> getVariants();

    /**
     * The server's list is fetched again and again, so a variant already stored is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addVariants(AerDeviceVariant variant);
}
