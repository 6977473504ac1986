// Part of the stand-in for the infrared library: how a pattern's numbers are counted.
package com.infrared.core.pattern;

public enum PatternType {
    /** Counts of carrier cycles. */
    Cycles
}
