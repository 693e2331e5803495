package com.beldalor.yttv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.logging.Level;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.model.meta.Device;

/**
 * Ties the controller to the discovery service once it binds.
 */
class UpnpServiceConnection implements ServiceConnection {
    final UpnpController controller;

    UpnpServiceConnection(UpnpController controller) {
        this.controller = controller;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        UpnpController.logger.log(Level.ALL, "we're here");

        // Set first, because the listener setup and all callbacks read controller.upnpService.
        controller.upnpService = (AndroidUpnpService) service;
        try {
            controller.upnpService.getRegistry().addDevice(controller.createLocalDevice());
        } catch (Exception ex) {
            // On failure no listener is added and no search runs.
            UpnpController.logger.log(Level.SEVERE, "Creating DLNAServer device failed", ex);
            return;
        }

        // Listen for registry changes
        controller.upnpService.getRegistry().addListener(controller.registryListener);

        // Refresh the list with all known devices
        for (Device device : controller.upnpService.getRegistry().getDevices()) {
            // Reports devices known before the listener was added; the same device may also arrive
            // later through the listener.
            controller.registryListener.notifyAdded(device);
        }

        // Search asynchronously for all devices, they will respond soon
        controller.upnpService.getControlPoint().search();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Cleared so search and shutdown skip the registry once the service is gone.
        controller.upnpService = null;
    }
}
