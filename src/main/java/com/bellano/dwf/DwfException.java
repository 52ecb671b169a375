package com.bellano.dwf;

/**
 * This is base exception class for all dwf exceptions.
 */
public class DwfException extends Exception {

    /**
     * Parse and write failures in this package are reported as this checked exception.
     */
    public DwfException() {
    }

    public DwfException(String msg) {
        super(msg);
    }

}
