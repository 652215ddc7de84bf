package com.bradero.ghsdk.reflection;

/**
 * A reflective access that failed: a missing class, method or field, or an object of the wrong
 * class.
 */
public class ReflException extends Exception {
    public ReflException(String message) {
        super(message);
    }

    /**
     * Wraps the exception a reflective call threw, keeping it as cause.
     */
    public ReflException(Exception cause) {
        super(cause);
    }
}
