/*
 * Names the three kinds of change: validate, disable and change.
 */
package com.oblato.authpoint.model;

public enum ChangeType {
    VALIDATE,
    DISABLE,
    CHANGE
}
