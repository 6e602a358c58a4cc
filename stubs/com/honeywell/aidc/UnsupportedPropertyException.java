// Stands in for Honeywell AIDC's UnsupportedPropertyException (a device SDK, not served).
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {
    public UnsupportedPropertyException(String message) {
        super(message);
    }
}
