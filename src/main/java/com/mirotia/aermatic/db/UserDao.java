package com.mirotia.aermatic.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.mirotia.aermatic.models.User;

/**
 * Users in users, keyed by user_id. Implemented by UserDao_Impl; the annotations record the SQL it
 * runs.
 */
@Dao
public interface UserDao {
    @Query("SELECT * FROM users WHERE user_id = :userId LIMIT 1")
    User getUserById(String userId);

    /**
     * A user whose user_id is already stored is overwritten, so this serves both for a first login
     * and a refresh.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addUser(User user);

    @Update
    void updateUser(User user);
}
