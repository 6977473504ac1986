// Part of the stand-in for the infrared library: turns a pattern of carrier cycles into a signal
// in microseconds at the same frequency.
package com.infrared.core.pattern;

import com.infrared.core.transmit.IrSignal;
import com.infrared.core.transmit.TransmitterType;

public class CommandBuilder {

    public CommandBuilder(TransmitterType type) {
    }

    public IrSignal build(SignalPattern signalPattern) {
        int[] micros = new int[signalPattern.pattern.length];
        for (int i = 0; i < micros.length; i++) {
            micros[i] = (int) (signalPattern.pattern[i] * 1000000L / signalPattern.frequency);
        }
        return new IrSignal(signalPattern.frequency, micros);
    }
}
