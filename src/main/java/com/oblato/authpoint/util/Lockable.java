package com.oblato.authpoint.util;

/**
 * Represents an object that can be locked and unlocked.
 */
public interface Lockable {

    /**
     * Locks the object.
     */
    void lock();


    /**
     * Unlocks the object
     */
    void unlock();

}
