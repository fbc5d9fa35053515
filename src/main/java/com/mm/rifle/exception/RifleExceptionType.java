/*
 * Exception categories; Gson writes them by name as basic.json's category.
 */
package com.mm.rifle.exception;

/**
 * The kind of a reported exception: CAUGHT by the app, or a CUSTOM error the app describes itself.
 */
public enum RifleExceptionType {
    CAUGHT, CUSTOM
}
