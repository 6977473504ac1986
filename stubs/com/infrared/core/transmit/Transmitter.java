// Part of the stand-in for the infrared library. Android's ConsumerIrManager keeps no session, so
// starting and stopping only record the state in the log.
package com.infrared.core.transmit;

import com.infrared.core.log.IrLogger;

public class Transmitter {

    private final TransmitterType type;
    private final IrLogger logger;

    public Transmitter(TransmitterType type, IrLogger logger) {
        this.type = type;
        this.logger = logger;
    }

    public void start() {
        logger.log("transmitter " + type + " started");
    }

    public void stop() {
        logger.log("transmitter " + type + " stopped");
    }
}
