/*
 * Serializable holder for a name, an address and a phone number, with plain accessors.
 */
package com.oblato.authpoint.model;

import java.io.Serializable;

public class Contact implements Serializable {

    private String name;
    private String address;
    private String phone;

    /**
     * Each field starts as an empty string, so getters return "" rather than null until a setter
     * stores another value, null included.
     */
    public Contact() {
        this.name = "";
        this.address = "";
        this.phone = "";
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }
}
