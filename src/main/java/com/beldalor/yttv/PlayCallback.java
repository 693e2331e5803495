/*
 * Last step of the Stop, SetAVTransportURI, Play chain, which starts playback on the renderer's
 * AVTransport service. Only failures are reported, as a listener error prefixed "PLAY: ".
 */
package com.beldalor.yttv;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.callback.Play;

class PlayCallback extends Play {
    final UpnpController controller;

    PlayCallback(UpnpController controller, Service service) {
        super(service);
        this.controller = controller;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        controller.listener.showError("PLAY: " + defaultMsg);
    }
}
