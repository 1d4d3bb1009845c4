/*
 * Holds one user's profile and session data as public fields with plain accessors that neither
 * check nor convert values. AppSharedPreferences.saveUserPreferences reads getUserId and
 * getAccessToken from it when a sign-in is kept, so both should be filled before that call. Every
 * field starts null, and yes/no flags and coordinates are carried as text, not as booleans or
 * numbers.
 */
package com.mirotia.aermatic.models;

import java.io.Serializable;
import java.util.Date;

/**
 * The signed-in user's profile, one row of users keyed by the server's user id. Serializable so
 * it can travel between the sign-in screens in an Intent.
 */
public class User implements Serializable {
    /**
     * The server's id; saveUserPreferences stores it as the session's user id, which
     * AppSharedPreferences.getUserId later reads back.
     */
    public String userId;

    public String fullName;

    public String email;

    public String mobileNumber;

    public String gender;

    public String ageGroup;

    public String zipCode;

    public String location;

    public String countryCode;

    /**
     * Latitude and longitude are kept as text, so callers must parse them before doing any
     * arithmetic.
     */
    public String latitude;

    public String longitude;

    /**
     * "GEN" for a mobile number sign-in, "FB" or "GOOGLE" for a social one.
     */
    public String loginType;

    public String socialLoginId;

    /**
     * Stored by saveUserPreferences with putString; for SharedPreferences a null value there
     * removes the key, so getAccessToken then returns null.
     */
    public String accessToken;

    /**
     * Set-only in this class; readers use the field itself.
     */
    public String isDeviceRegistered;

    /**
     * "true" or "false" as text, as the server reports it.
     */
    public String isUserRegistered;

    public Date createdAt;

    public Date updatedAt;

    public User() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * countryCode also has no getter; it is read from the public field.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getSocialLoginId() {
        return socialLoginId;
    }

    public void setSocialLoginId(String socialLoginId) {
        this.socialLoginId = socialLoginId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setIsDeviceRegistered(String isDeviceRegistered) {
        this.isDeviceRegistered = isDeviceRegistered;
    }

    /**
     * Returns text, so test it with "true".equals(...) or Boolean.parseBoolean rather than
     * treating it as a boolean.
     */
    public String getIsUserRegistered() {
        return isUserRegistered;
    }

    public void setIsUserRegistered(String isUserRegistered) {
        this.isUserRegistered = isUserRegistered;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * updatedAt is set-only as well.
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
