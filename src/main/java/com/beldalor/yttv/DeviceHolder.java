package com.beldalor.yttv;

import org.jupnp.model.meta.Device;

/**
 * A device as the device list shows it: by its friendly name, one entry per UDN.
 */
public class DeviceHolder {
    private final Device device;

    public DeviceHolder(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceHolder
                && ((DeviceHolder) o).device.getIdentity().getUdn().equals(device.getIdentity().getUdn());
    }

    @Override
    public int hashCode() {
        return device.getIdentity().getUdn().hashCode();
    }

    @Override
    public String toString() {
        return device.getDetails().getFriendlyName();
    }
}
