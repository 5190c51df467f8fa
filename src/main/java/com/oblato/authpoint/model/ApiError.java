/*
 * Holds the code of one error entry parsed from an API error response.
 */
package com.oblato.authpoint.model;

public class ApiError {
    private String code;

    public ApiError(String code, String error) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
