/*
 * Reaches into a Device's configuration for two things: the access-feature EnumSet under
 * getConfig().getDevice().getStateTracker(), and the security part cast to DeviceConfig. The many
 * one-line methods are aliases of these two. Only copyAccessFeatures returns a detached set; every
 * other getter hands out the object the configuration itself holds.
 */
package util;

import java.util.EnumSet;

import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.reader.DeviceConfig;

/**
 * Reads the access settings of a device's configuration: the access feature set kept in the
 * reader's timing settings, and the MIFARE sector configuration.
 */
public final class AccessProfileHelper {

    private AccessProfileHelper() {
    }

    /**
     * The stored feature set itself; changes to it change the configuration.
     */
    public static EnumSet<CardSettings.AccessFeature> getAccessFeatures(Device device) {
        // Any step of this chain that returns null throws NullPointerException here.
        return device.getConfig().getDevice().getStateTracker().getFlags();
    }

    public static EnumSet<CardSettings.AccessFeature> accessFeaturesOf(Device device) {
        return getAccessFeatures(device);
    }

    public static EnumSet<CardSettings.AccessFeature> getAccessOptions(Device device) {
        return getAccessFeatures(device);
    }

    public static EnumSet<CardSettings.AccessFeature> getMobileIdFeatures(Device device) {
        return getAccessFeatures(device);
    }

    public static EnumSet<CardSettings.AccessFeature> flagsOf(Device device) {
        return getAccessFeatures(device);
    }

    /**
     * A copy to edit; callers store it back as a whole.
     */
    public static EnumSet<CardSettings.AccessFeature> copyAccessFeatures(Device device) {
        // getAccessFeatures is typed as EnumSet, so the EnumSet overload of copyOf runs and an
        // empty set copies without error.
        return EnumSet.copyOf(getAccessFeatures(device));
    }

    /**
     * The MIFARE sector configuration (app.reader.DeviceConfig) of the device.
     */
    public static DeviceConfig getDeviceConfig(Device device) {
        // The cast throws ClassCastException when getSecurity returns anything other than a
        // DeviceConfig.
        return (DeviceConfig) device.getConfig().getSecurity();
    }

    public static DeviceConfig getConfig(Device device) {
        return getDeviceConfig(device);
    }

    public static DeviceConfig getMifareConfig(Device device) {
        return getDeviceConfig(device);
    }

    public static DeviceConfig getMifareProfiles(Device device) {
        return getDeviceConfig(device);
    }

    /**
     * The device's own configuration object, not a copy: edits to its arrays are seen by every
     * holder of it.
     */
    public static DeviceConfig getProfile(Device device) {
        return getDeviceConfig(device);
    }
}
