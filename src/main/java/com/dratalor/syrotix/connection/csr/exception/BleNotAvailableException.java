/*
 * Unchecked exception with only the default constructor, so it carries no message.
 */
package com.dratalor.syrotix.connection.csr.exception;

public class BleNotAvailableException extends RuntimeException {
}
