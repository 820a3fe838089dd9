/*
 * Builds the device section of an ad request. createInfo reads connection type and network
 * operator from the network source; model, manufacturer, OS version, locale, user agent and device
 * id from the device data source; the sound flag from the ad config; and display size from the
 * dimension factory. The fields are injected after construction, so createInfo must run only once
 * injection has finished.
 */
package com.vungle.publisher.protocol.message;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.ClientInfoSource;
import com.vungle.publisher.DeviceDataSource;
import com.vungle.publisher.NetworkInfoSource;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RequestAd$DeviceInfo$Factory extends MessageFactory {

    @Inject public AdConfig adConfig;
    @Inject public DeviceDataSource deviceData;
    @Inject public NetworkInfoSource networkInfo;
    @Inject public ClientInfoSource clientInfo;
    @Inject public RequestAd$DeviceInfo$DisplayDimension$Factory displayDimensionFactory;

    @Inject
    RequestAd$DeviceInfo$Factory() {
    }

    @Override
    protected final Object newMessage() {
        return new RequestAd$DeviceInfo();
    }

    @Override
    protected final Object[] newMessageArray(int size) {
        // Returns an array of the requested length whose slots are all null. A size of zero gives
        // an empty array.
        return new RequestAd$DeviceInfo[size];
    }

    /**
     * Builds a new message on every call and fills each field from the injected sources at that
     * moment, so later changes in those sources show up only in later calls.
     */
    protected final RequestAd$DeviceInfo createInfo() {
        RequestAd$DeviceInfo deviceInfo = new RequestAd$DeviceInfo();
        deviceInfo.connectionType = networkInfo.getConnectionType();
        deviceInfo.displayDimension = displayDimensionFactory.createDimension();
        deviceInfo.deviceModel = deviceData.getDeviceModel();
        deviceInfo.soundEnabled = adConfig.isSoundEnabled();
        deviceInfo.manufacturer = deviceData.getManufacturer();
        deviceInfo.osVersion = deviceData.getOsVersion();
        deviceInfo.networkOperator = networkInfo.getNetworkOperator();
        deviceInfo.locale = deviceData.getLocale();
        // Fixed, not read from any source: every message built here reports the android platform.
        deviceInfo.platform = RequestAd$DeviceInfo$Platform.android;
        deviceInfo.userAgent = deviceData.getUserAgent();
        deviceInfo.deviceId = deviceData.getDeviceId();
        return deviceInfo;
    }
}
