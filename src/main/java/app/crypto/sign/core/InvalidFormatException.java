/*
 * Checked exception that Decryptor throws when the input lacks exactly one colon.
 */
package app.crypto.sign.core;

public class InvalidFormatException extends Exception {

}
