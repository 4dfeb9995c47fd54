/*
 * Holds the Realm schema version number, 1, as an int constant.
 */
package com.rallato.whatsapp.statics;

public class VersionValue {
    public static final int REALM_SCHEMA_VERSION = 1;
}
