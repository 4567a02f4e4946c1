package com.taltarex.common;

/**
 * Changing REALM_NAME makes Realm open a new, empty file.
 */
public class Constants {
    /** The app's Realm file. */
    public static final String REALM_NAME = "taltarex.realm";
}
