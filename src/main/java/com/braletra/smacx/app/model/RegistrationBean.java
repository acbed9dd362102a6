/*
 * Each field has a getter and a setter and stays null until set. Nothing here checks that the
 * values match the chosen RegistrationType, so the caller must fill every field the request needs.
 */
package com.braletra.smacx.app.model;

import com.braletra.smacx.app.util.RegistrationType;

/**
 * Everything a signup or login request sends: the provider and its profile id and token, the
 * device ids, the push id and the user's name and picture.
 */
public class RegistrationBean {

    private String profileId;
    /**
     * Which provider the profileId and accessToken belong to; null until set.
     */
    private RegistrationType registrationType;
    private String accessToken;
    /**
     * Two separate device identifiers kept as strings; either may be null if the caller has none.
     */
    private String deviceMacId;
    private String deviceId;
    private String pushId;
    /**
     * Holds the user's name and picture; the bean keeps the reference it is given rather than a
     * copy.
     */
    private UserBean userBean;

    public RegistrationBean() {
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public RegistrationType getRegistrationType() {
        return registrationType;
    }

    public void setRegistrationType(RegistrationType registrationType) {
        this.registrationType = registrationType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getDeviceMacId() {
        return deviceMacId;
    }

    public void setDeviceMacId(String deviceMacId) {
        this.deviceMacId = deviceMacId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }
}
