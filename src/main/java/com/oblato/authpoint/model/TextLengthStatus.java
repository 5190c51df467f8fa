/*
 * Three constants, TEXT_EMPTY, TEXT_LENGTH and UNDEFINED, with no fields or methods.
 */
package com.oblato.authpoint.model;

public enum TextLengthStatus {

    TEXT_EMPTY,
    TEXT_LENGTH,
    UNDEFINED

}
