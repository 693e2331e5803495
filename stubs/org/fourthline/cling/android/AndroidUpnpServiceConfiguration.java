/*
 * Stand-in for the UPnP library's Android layer, which no registry serves: jUPnP's default
 * configuration without its runtime check, which refuses Android.
 */
package org.fourthline.cling.android;

import org.jupnp.DefaultUpnpServiceConfiguration;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {
    public AndroidUpnpServiceConfiguration() {
        super(false);
    }
}
