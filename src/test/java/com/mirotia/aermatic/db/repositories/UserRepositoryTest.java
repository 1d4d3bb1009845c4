/*
 * Checks that UserRepository.addUser inserts a new user with createdAt stamped, that getUserById
 * finds it by id and returns null for an unknown id, and that adding a user whose id is already
 * stored updates that row instead.
 */
package com.mirotia.aermatic.db.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mirotia.aermatic.models.User;

import org.junit.Test;

public class UserRepositoryTest extends RepositoryTestBase {

    @Test
    public void aUserIsSavedFoundAndUpdatedByItsId() {
        UserRepository users = new UserRepository(context);
        User user = new User();
        user.setUserId("u1");
        user.setFullName("Asha");
        user.setMobileNumber("+919876543210");
        user.setLoginType("GEN");
        // The registered flag is stored and compared as the string "true", not a boolean.
        user.setIsUserRegistered("true");
        users.addUser(user);

        User found = users.getUserById("u1");
        assertEquals("Asha", found.getFullName());
        assertEquals("+919876543210", found.getMobileNumber());
        assertEquals("true", found.getIsUserRegistered());
        assertNotNull(found.getCreatedAt());

        // Adding a known user again updates the stored row.
        found.setFullName("Asha Rao");
        users.addUser(found);
        assertEquals("Asha Rao", users.getUserById("u1").getFullName());
        assertNull(users.getUserById("u2"));
    }
}
