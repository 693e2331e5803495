/*
 * Holds the binding to the restream service and uses it to play through that service. On
 * connection it keeps the LocalBinder and starts it, and playMedia sends the binder's stream URL
 * to the controller's selected device through the Stop, SetAVTransportURI, Play chain. binder is
 * null until onServiceConnected, so startRestream and playMedia must only run after connection,
 * and after handleDevice has set the device.
 */
package com.beldalor.yttv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceId;

class RestreamConnection implements ServiceConnection {
    final UpnpController controller;
    LocalBinder binder;

    RestreamConnection(UpnpController controller) {
        this.controller = controller;
    }

    public void playMedia() {
        String url = binder.getStreamUrl();
        // A null stream URL means there is no local IPv4 address, so an error is shown and nothing
        // is sent to the renderer.
        if (url == null) {
            controller.listener.showError("No local IPv4 address to restream from");
            return;
        }
        UDAServiceId serviceId = new UDAServiceId("AVTransport");
        Service service = controller.device.findService(serviceId);
        String metadata = controller.createDidlMetadata(url);

        ActionCallback playAction = controller.createPlayCallback(service);

        // createPlayCallback returns null only when the device has no AVTransport service, so this
        // check stops the chain before any action is built on a null service.
        if (playAction == null) {
            controller.listener.showError("playAction is null");
        } else {
            ActionCallback setUriAction = controller.createSetUriCallback(service, url, metadata, playAction);
            ActionCallback stopAction = controller.createStopCallback(service, setUriAction);
            // Callbacks are created without a control point, so one is attached before Stop runs;
            // Stop then starts SetAVTransportURI, which starts Play on success.
            stopAction.setControlPoint(controller.upnpService.getControlPoint());
            stopAction.run();
        }
    }

    public void startRestream(String url) {
        binder.setSourceUrl(controller.mediaUrl);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service){
        // Assumes the restream service returns a LocalBinder from its onBind.
        binder = (LocalBinder)service;
        binder.start();
    }


    @Override
    public void onServiceDisconnected(ComponentName className){
        // The service may never have connected before shutdown
        if (binder != null) {
            binder.stop();
        }
    }
}
