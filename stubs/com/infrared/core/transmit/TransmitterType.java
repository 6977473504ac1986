// Part of the stand-in for the infrared library: the transmitter that the device offers.
package com.infrared.core.transmit;

public enum TransmitterType {
    ConsumerIr,
    None
}
