/*
 * Robolectric shadow for ConsumerIrManager that reports an emitter as present and records each
 * transmit call's frequency and pattern in shared static lists instead of sending anything.
 */
package com.evtaza.acremotecontrol;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The phone's IR emitter, which Robolectric lacks: it records what it is asked to send. */
@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager {

    public static final List<Integer> frequencies = new ArrayList<>();
    public static final List<int[]> patterns = new ArrayList<>();

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected boolean hasIrEmitter() {
        // Always true, so InfraredManager.detectTransmitter returns ConsumerIr and its transmit
        // reaches this shadow.
        return true;
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        // Both lists grow together, so the same index pairs a frequency with its pattern.
        frequencies.add(carrierFrequency);
        patterns.add(pattern);
    }

    @Implementation
    protected ConsumerIrManager.CarrierFrequencyRange[] getCarrierFrequencies() {
        return new ConsumerIrManager.CarrierFrequencyRange[0];
    }

    /**
     * The lists are static, so entries from earlier tests remain until this runs.
     */
    public static void clear() {
        frequencies.clear();
        patterns.clear();
    }
}
