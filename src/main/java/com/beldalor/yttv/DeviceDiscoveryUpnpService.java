/*
 * Android UPnP service whose configuration limits discovery to three service types:
 * RenderingControl, ConnectionManager and AVTransport. It also sets its own registry maintenance
 * interval. Everything else comes from the Cling Android implementation it extends.
 */
package com.beldalor.yttv;

import org.jupnp.UpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;

public class DeviceDiscoveryUpnpService extends AndroidUpnpServiceImpl {

    @Override
    protected UpnpServiceConfiguration createConfiguration() {
        return new AndroidUpnpServiceConfiguration() {
            @Override
            public ServiceType[] getExclusiveServiceTypes() {
                return new ServiceType[] { 
                        new UDAServiceType("RenderingControl"),
                        new UDAServiceType("ConnectionManager"),
                        new UDAServiceType("AVTransport") 
                };
            }
            
            @Override
            public int getRegistryMaintenanceIntervalMillis() {
                // The registry runs its maintenance pass every 7000 ms, which is 7 seconds.
                return 7000;
            }
        };
    }
}
