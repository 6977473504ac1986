// Part of the stand-in for the infrared library: a carrier frequency in Hz and an on/off pattern
// in microseconds, as ConsumerIrManager.transmit takes them.
package com.infrared.core.transmit;

public class IrSignal {

    public final int frequency;
    public final int[] pattern;

    public IrSignal(int frequency, int[] pattern) {
        this.frequency = frequency;
        this.pattern = pattern;
    }
}
