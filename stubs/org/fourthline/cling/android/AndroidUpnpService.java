/*
 * Stand-in for the UPnP library's Android layer, which no registry serves: what a bound
 * AndroidUpnpServiceImpl hands to its clients.
 */
package org.fourthline.cling.android;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {
    Registry getRegistry();

    ControlPoint getControlPoint();
}
