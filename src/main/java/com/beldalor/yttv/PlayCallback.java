package com.beldalor.yttv;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Play;

/**
 * Last step of the chain. Only failures are reported, and the "PLAY: " prefix marks which step
 * failed.
 */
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
