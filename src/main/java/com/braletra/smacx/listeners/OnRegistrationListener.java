/*
 * Receives sign-up and login results, each as a user bean on success or a message on error.
 */
package com.braletra.smacx.listeners;

import com.braletra.smacx.app.model.UserBean;

public interface OnRegistrationListener {
    void onSignupSuccess(UserBean userBean);

    void onSignupError(String msg);

    void onLoginSuccess(UserBean userBean);

    void onLoginError(String msg);
}
