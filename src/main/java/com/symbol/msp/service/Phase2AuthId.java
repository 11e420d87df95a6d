/*
 * Byte constants for phase-2 authentication methods: none, PAP, MSCHAP, MSCHAPv2 and GTC, numbered
 * 0 to 4.
 */
package com.symbol.msp.service;

public class Phase2AuthId {
    public static final byte PHASE2_NONE = 0;
    public static final byte PHASE2_PAP = 1;
    public static final byte PHASE2_MSCHAP = 2;
    public static final byte PHASE2_MSCHAPV2 = 3;
    public static final byte PHASE2_GTC = 4;
}
