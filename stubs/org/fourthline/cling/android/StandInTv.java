/*
 * Stand-in TV for the stand-in UPnP service: a local MediaRenderer:1 device whose AVTransport:1
 * service keeps what Stop, SetAVTransportURI and Play give it and prints it on standard output.
 * After refuseUris(true) it refuses SetAVTransportURI, as a TV that can't open a URI does.
 */
package org.fourthline.cling.android;

import java.util.UUID;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.binding.annotations.UpnpStateVariables;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.action.ActionException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * jUPnP builds the service from these annotations, which declare only SetAVTransportURI, Play and
 * Stop, whereas an AVTransport:1 service under the UPnP standard must also offer actions such as
 * GetTransportInfo, GetMediaInfo and GetPositionInfo.
 */
@UpnpService(serviceId = @UpnpServiceId("AVTransport"),
        serviceType = @UpnpServiceType(value = "AVTransport", version = 1))
@UpnpStateVariables({
        @UpnpStateVariable(name = "A_ARG_TYPE_InstanceID", datatype = "ui4", sendEvents = false),
        @UpnpStateVariable(name = "AVTransportURI", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "AVTransportURIMetaData", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "TransportPlaySpeed", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "TransportState", datatype = "string", sendEvents = false)
})
public class StandInTv {
    private static volatile boolean refusing;

    public volatile String uri;
    public volatile String metadata;
    public volatile String transportState = "NO_MEDIA_PRESENT";

    public static void refuseUris(boolean refuse) {
        refusing = refuse;
    }

    @SuppressWarnings("unchecked")
    static LocalDevice createDevice() throws ValidationException {
        LocalService<StandInTv> service = new AnnotationLocalServiceBinder().read(StandInTv.class);
        service.setManager(new DefaultServiceManager<StandInTv>(service, StandInTv.class));
        return new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new UDADeviceType("MediaRenderer", 1), new DeviceDetails("Stand-in TV"), service);
    }

    @UpnpAction
    public void setAVTransportURI(
            @UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes instanceId,
            @UpnpInputArgument(name = "CurrentURI", stateVariable = "AVTransportURI") String currentUri,
            @UpnpInputArgument(name = "CurrentURIMetaData", stateVariable = "AVTransportURIMetaData") String currentUriMetaData)
            throws ActionException {
        if (refusing) {
            System.out.println("TV refuses SetAVTransportURI " + currentUri);
            throw new ActionException(ErrorCode.ACTION_FAILED, "can't open " + currentUri);
        }
        uri = currentUri;
        metadata = currentUriMetaData;
        transportState = "STOPPED";
        System.out.println("TV SetAVTransportURI " + uri + " " + metadata);
    }

    @UpnpAction
    public void play(
            @UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes instanceId,
            @UpnpInputArgument(name = "Speed", stateVariable = "TransportPlaySpeed") String speed) {
        // A standard renderer refuses Play while no media is present; this one accepts it even
        // before any SetAVTransportURI, printing a null uri, and it ignores InstanceID.
        transportState = "PLAYING";
        System.out.println("TV Play " + uri + " at speed " + speed);
    }

    @UpnpAction
    public void stop(
            @UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes instanceId) {
        transportState = "STOPPED";
        System.out.println("TV Stop");
    }
}
