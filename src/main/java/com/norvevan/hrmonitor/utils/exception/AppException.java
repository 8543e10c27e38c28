/*
 * Unchecked exception built only through create, thrown here when no holder matches a view type.
 */
package com.norvevan.hrmonitor.utils.exception;

@SuppressWarnings("serial")
public class AppException extends RuntimeException {
    private AppException(String message) {
        super(message);
    }

    public static AppException create(String message) {
        return new AppException(message);
    }
}
