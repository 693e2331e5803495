/*
 * Forwards jUPnP registry events to the controller's current ControllerListener. Local and remote
 * additions, and the start of a remote device's discovery, become onDeviceAdded, while removals
 * and failed discoveries become onDeviceRemoved. controller.listener is read on each event, so a
 * replaced listener takes effect right away.
 */
package com.beldalor.yttv;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

public class DeviceRegistryListener extends DefaultRegistryListener {
    final UpnpController controller;

    protected DeviceRegistryListener(UpnpController controller) {
        this.controller = controller;
    }

    /**
     * Public so the discovery connection can replay devices already in the registry through the
     * same path as live events.
     */
    public void notifyAdded(final Device device) {
        controller.listener.onDeviceAdded(device);
    }

    public void notifyRemoved(final Device device) {
        controller.listener.onDeviceRemoved(device);
    }

    @Override
    public void localDeviceAdded(Registry registry, LocalDevice device) {
        notifyAdded(device);
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        notifyRemoved(device);
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        notifyAdded(device);
    }

    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
        notifyRemoved(device);
    }

    @Override
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        // A remote device is reported here and again in remoteDeviceAdded, so the listener can
        // receive the same device as added twice.
        notifyAdded(device);

    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        notifyRemoved(device);
    }

}
