// Stand-in for ML Kit barcode scanning (com.google.mlkit.vision.barcode.common.Barcode): one
// barcode found in a frame.
package com.google.mlkit.vision.barcode.common;

public class Barcode {

    private final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    /** The barcode's value as encoded, or null when it cannot be read as text. */
    public String getRawValue() {
        return rawValue;
    }
}
