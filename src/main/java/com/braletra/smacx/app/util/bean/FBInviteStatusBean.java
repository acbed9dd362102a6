/*
 * Mutable holder created empty and filled through its setters; every field starts null, and each
 * getter returns the last value set, with no checks, defaults or conversion.
 */
package com.braletra.smacx.app.util.bean;

/**
 * One Facebook friend in the invite status list: name, picture URL and invite status
 * ("Joined" or "Not Joined").
 */
public class FBInviteStatusBean {

    private String name;
    private String profilePicture;
    private String inviteStatus;

    public FBInviteStatusBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    /**
     * Returns the status text exactly as it was set; nothing here checks it against the two values
     * named above.
     */
    public String getInviteStatus() {
        return inviteStatus;
    }

    public void setInviteStatus(String inviteStatus) {
        this.inviteStatus = inviteStatus;
    }
}
