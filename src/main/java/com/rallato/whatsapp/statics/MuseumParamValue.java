/*
 * A single shared int value, 0, kept under one name.
 */
package com.rallato.whatsapp.statics;

public class MuseumParamValue {
    public static final int BARCODE_SCAN_RESULT_CHECK = 0;
}
