package com.nd.hy.android.hermes.frame.exception;

/**
 * Thrown by an action for an error of its own; the page's callback gets its message.
 */
public class CustomRequestException extends Exception {

    public CustomRequestException(String message) {
        super(message);
    }
}
