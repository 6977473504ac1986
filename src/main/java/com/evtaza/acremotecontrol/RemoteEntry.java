package com.evtaza.acremotecontrol;

/**
 * Plain mutable holder. Unset fields stay null, and index stays 0.
 */
public final class RemoteEntry {
    public String category;
    public String brand;
    public String model;
    public String fileName;
    public int index;
}
