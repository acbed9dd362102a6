/*
 * Plain holder for a social login profile, with each value a string that stays null until set.
 * Only userId, the first and last name, the full name through getUserName, the picture URL and the
 * access token can be read back.
 */
package com.braletra.smacx.app.model;

/**
 * Profile of a user as a social login (Facebook or Google+) reports it, before it is turned into
 * a RegistrationBean.
 */
public class ProfileBean {

    private String userId;
    private String userUrl;
    private String firstName;
    private String lastName;
    /**
     * Read through getUserName, not through a getter of its own name.
     */
    private String fullName;
    /**
     * A string exactly as the provider reports it; nothing here parses it.
     */
    private String birthday;
    private String bio;
    private String profilePictureUrl;
    /**
     * Held as a plain string in memory; nothing here clears it.
     */
    private String accessToken;

    public ProfileBean() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * The full name; there is no separate user name.
     */
    public String getUserName() {
        return fullName;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
