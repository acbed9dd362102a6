package com.braletra.smacx.home;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class BookNotFoundException extends Exception {

    private static final long serialVersionUID = -581662962107289921L;

    /**
     * Constructor
     *
     * @param message {@link String} error message to display
     */
    public BookNotFoundException(String message) {
        super(message);
    }

}
