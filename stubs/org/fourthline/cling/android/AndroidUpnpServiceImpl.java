/*
 * Stand-in for the UPnP library's Android layer, which no registry serves. The service runs
 * jUPnP with its router disabled, so nothing is sent on the network: the registry, with the
 * local devices in it, is its whole network. On create it holds one stand-in TV (StandInTv).
 */
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.registry.Registry;
import org.jupnp.transport.Router;
import org.jupnp.transport.RouterImpl;

public class AndroidUpnpServiceImpl extends Service {
    protected UpnpService upnpService;

    protected UpnpServiceConfiguration createConfiguration() {
        return new AndroidUpnpServiceConfiguration();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        upnpService = new UpnpServiceImpl(createConfiguration()) {
            @Override
            protected Router createRouter(ProtocolFactory protocolFactory, Registry registry) {
                return new RouterImpl(getConfiguration(), protocolFactory) {
                    @Override
                    public boolean enable() {
                        return false;
                    }
                };
            }
        };
        upnpService.startup();
        try {
            upnpService.getRegistry().addDevice(StandInTv.createDevice());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new UpnpBinder();
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }

    class UpnpBinder extends Binder implements AndroidUpnpService {
        public Registry getRegistry() {
            return upnpService.getRegistry();
        }

        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }
    }
}
