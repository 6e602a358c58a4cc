// Stands in for Honeywell AIDC's BarcodeFailureEvent (a device SDK, not served): a failed read.
package com.honeywell.aidc;

import java.util.EventObject;

public final class BarcodeFailureEvent extends EventObject {
    BarcodeFailureEvent(Object source) {
        super(source);
    }
}
