/*
 * Middle step of the chain, which sets the renderer's transport URI and DIDL metadata. On success
 * it attaches the controller's control point to the next action, normally Play, and runs it. A
 * failure while not yet restreaming switches the controller into restreaming mode and binds
 * RestreamService through a new RestreamConnection; a failure while already restreaming is shown
 * as an error.
 */
package com.beldalor.yttv;

import android.content.Context;
import android.content.Intent;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;

class SetUriCallback extends SetAVTransportURI {
    final UpnpController controller;
    private final ActionCallback callback;
    SetUriCallback(UpnpController controller, Service service, String url, String metadata, ActionCallback callback) {
        super(service, url, metadata);
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        // The flag makes the switch to restreaming happen at most once per controller; a later
        // failure is reported instead of binding the service again.
        if (!controller.restreaming) {
            controller.restreaming = true;
            controller.restreamConnection = new RestreamConnection(controller);
            Intent serviceIntent = new Intent(controller.context, RestreamService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; the new connection's
            // onServiceConnected then starts the binder.
            controller.context.bindService(serviceIntent, controller.restreamConnection, Context.BIND_AUTO_CREATE);
        } else {
            controller.listener.showError("SetAVTransportURI while restreaming: " + defaultMsg);
        }
    }

    @Override
    public void success(ActionInvocation invocation) {
        // The next action was built without a control point, so it gets the same one as this
        // action before it runs.
        callback.setControlPoint(controller.upnpService.getControlPoint());
        callback.run();
    }

}
