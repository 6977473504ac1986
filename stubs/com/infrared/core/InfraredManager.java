// Stand-in for the infrared library, which no registry here serves. It finds Android's
// ConsumerIrManager and hands each signal to it; the IR emitter itself is the device's.
package com.infrared.core;

import android.app.Application;
import android.content.Context;
import android.hardware.ConsumerIrManager;

import com.infrared.core.log.IrLogger;
import com.infrared.core.transmit.IrSignal;
import com.infrared.core.transmit.Transmitter;
import com.infrared.core.transmit.TransmitterType;

import java.util.Arrays;

public class InfraredManager {

    public Transmitter transmitter;

    private final IrLogger logger;
    private final ConsumerIrManager irManager;

    public InfraredManager(Application application, IrLogger logger) {
        this.logger = logger;
        this.irManager = (ConsumerIrManager) application.getSystemService(Context.CONSUMER_IR_SERVICE);
    }

    public TransmitterType detectTransmitter() {
        return irManager != null && irManager.hasIrEmitter() ? TransmitterType.ConsumerIr : TransmitterType.None;
    }

    public void createTransmitter(TransmitterType type) {
        transmitter = new Transmitter(type, logger);
    }

    public void transmit(IrSignal signal) {
        logger.log("transmit " + signal.frequency + " Hz " + Arrays.toString(signal.pattern));
        if (detectTransmitter() == TransmitterType.ConsumerIr) {
            irManager.transmit(signal.frequency, signal.pattern);
        }
    }
}
