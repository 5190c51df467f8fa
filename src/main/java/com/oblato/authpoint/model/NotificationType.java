/*
 * Lists notification kinds with integer codes 0 to 5 in declaration order.
 */
package com.oblato.authpoint.model;

public enum NotificationType {

    INVALID(0),
    TRANSACTION(1),
    DEVICE_NOTIFICATION(2),
    TOKEN_NOTIFICATION(3),
    BRANDING_NOTIFICATION(4),
    CONFIG_NOTIFICATION(5);

    private final Integer code;

    NotificationType(Integer pCode) {
        code = pCode;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Returns the code rather than the constant name, so TOKEN_NOTIFICATION prints as "3".
     */
    @Override
    public String toString() {
        return String.valueOf(code);
    }

}
