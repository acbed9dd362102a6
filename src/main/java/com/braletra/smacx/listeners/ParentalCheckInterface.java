package com.braletra.smacx.listeners;

/**
 * This interface is a callback method of ParentalCheckDialog.
 * 
 */
public interface ParentalCheckInterface {

    /**
     * This method will notify the parental check dialog has been verified.
     * 
     * @param isParentalCheckVerified {@link Boolean} which will be true or false as per the user input.
     */
    public void parentalCheckStatus(boolean isParentalCheckVerified);
}
