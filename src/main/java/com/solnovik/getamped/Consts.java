/*
 * Holds a single shared string constant for a Google project number.
 */
package com.solnovik.getamped;

public final class Consts {

    public static final String GOOGLE_PROJECT_NO = "YOUR_GOOGLE_PROJECT_NO";
}
