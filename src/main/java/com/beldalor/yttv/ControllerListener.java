/*
 * Callbacks through which the controller reports device additions, removals and error messages to
 * its user.
 */
package com.beldalor.yttv;

import org.jupnp.model.meta.Device;

public interface ControllerListener {
    void onDeviceAdded(Device device);
    void onDeviceRemoved(Device device);
    void showError(String msg);
}
