// Part of the stand-in for the infrared library: a pattern at a carrier frequency, counted as its
// PatternType says.
package com.infrared.core.pattern;

public class SignalPattern {

    final PatternType type;
    final int frequency;
    final int[] pattern;

    public SignalPattern(PatternType type, int frequency, int[] pattern) {
        this.type = type;
        this.frequency = frequency;
        this.pattern = pattern;
    }
}
