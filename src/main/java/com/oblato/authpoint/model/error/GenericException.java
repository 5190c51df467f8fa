/*
 * Checked exception with no code, message or cause of its own beyond Exception's defaults.
 */
package com.oblato.authpoint.model.error;

public class GenericException extends Exception {

    public GenericException() {

    }
}
