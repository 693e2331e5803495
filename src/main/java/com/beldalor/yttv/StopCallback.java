package com.beldalor.yttv;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.callback.Stop;

/**
 * First step of the chain. The next action runs whether Stop succeeds or fails, so a renderer that
 * rejects Stop still gets the new URI. A null callback, as stop() passes, ends the chain here.
 */
class StopCallback extends Stop {
    final UpnpController controller;
    private final ActionCallback callback;

    StopCallback(UpnpController controller, Service service, ActionCallback callback) {
        super(service);
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        if (callback != null) {
            callback.setControlPoint(controller.upnpService.getControlPoint());
            callback.run();
        }
    }

    @Override
    public void success(ActionInvocation invocation) {
        if (callback != null) {
            callback.setControlPoint(controller.upnpService.getControlPoint());
            callback.run();
        }
    }
}
