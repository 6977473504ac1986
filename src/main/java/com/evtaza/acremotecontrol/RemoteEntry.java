/*
 * Mutable holder for one remote's brand, device name, file names and index.
 */
package com.evtaza.acremotecontrol;

public final class RemoteEntry {
    public String remoteFileName;
    public String brand;
    public String fileName;
    public String deviceName;
    public int index;
}
