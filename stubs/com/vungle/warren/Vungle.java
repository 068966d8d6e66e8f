package com.vungle.warren;

/**
 * Stand-in for the Vungle SDK's Vungle class; the code only uses its consent values.
 */
public class Vungle {
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }
}
