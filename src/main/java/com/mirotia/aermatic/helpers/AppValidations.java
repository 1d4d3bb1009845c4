package com.mirotia.aermatic.helpers;

import android.util.Patterns;

/**
 * Checks on what the user types into the profile forms.
 */
public class AppValidations {

    public static boolean isValidEmail(String email) {
        // email must not be null. Text that is not a whole address, the empty string included,
        // gives false.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
