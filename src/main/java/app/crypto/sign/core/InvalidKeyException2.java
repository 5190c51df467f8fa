/*
 * Declares a checked exception type with only the default constructor.
 */
package app.crypto.sign.core;

public class InvalidKeyException2 extends Exception {

}
