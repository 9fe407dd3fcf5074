package app.mailrequest;

import app.firmware2.ReaderConfigUpdate;
import device.protocol.MacAddress;
import app.signal.ReaderSignal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public interface Device
{
 void cancel();

 /**
  * A failed write surfaces as IOException, not as a return value.
  */
 void sendData(byte[] filePackage) throws IOException;

 void disconnect();

 int getDeviceType();

 void requestNfc(ReaderConfigUpdate info);

 void send(ReaderSignal callback);

 short getFlags();

 short getPort();

 void reset();

 String getName();

 short getVersion();

 /**
  * Version of the Bluetooth module firmware; 0 when the device reports none.
  */
 short getBluetoothVersion();

 /**
  * Raw operation mode, 1-based: 1 is autonomous, 2 is network.
  */
 int getOperationMode();

 MacAddress getStatus();

 ReaderControls getSettings();

 void apply();

 boolean hasPendingChanges();

 AccessCollection getRelays();

 int getCount();

 ReaderFeatures getState();

 CardSettings getConfig();

 /**
  * Empty marker interface with no methods.
  */
 interface ModuleListener {}

 /**
  * Marker of the objects told when a signal sent to the device is done.
  */
 interface Callback {}

 ReaderConfig getSession();

 /**
  * Read-only view of reader settings. hasFlag and hasOption take raw int values and do not use
  * named flags.
  */
 interface ReaderControls
 {
  boolean hasKeypad();

  boolean isOpenLocked();

  boolean isSecure();

  boolean isInverted();

  boolean isLedEnabled();

  boolean isTamperEnabled();

  boolean isPrivileged();

  boolean hasOption(int option);

  boolean isVerified();

  boolean isReaderEnabled();

  boolean isRelayEnabled();

  boolean hasFlag(int flag);

  boolean isMuted();

  boolean isBypassed();

  boolean isExtended();

  boolean isBeepEnabled();

  boolean isAntiPassback();

  List<CardSettings.WiegandFormat> getFormats();

  boolean isAlarmEnabled();

  boolean isDoorSensor();

  boolean isHeld();

  List<CardSettings.CardFeature> getTechnologies();

  /**
   * Raw ArrayList with no element type, so callers must cast each element they read.
   */
  ArrayList getKeys();

  boolean isSecureMode();

  int getOutputMode();

  boolean isPinRequired();

  /**
   * Looks a profile up in this reader's settings. MifareProfile.index holds the profile's own
   * fixed position.
   */
  int indexOfProfile(CardSettings.MifareProfile profile);

  boolean isCardEnabled();

  boolean isOnline();

  boolean hasOsdp();

  boolean hasEncryptionKey();

  boolean hasAppleWallet();

  boolean hasReaderSync();

  boolean supportsDemands();

  /**
   * True when firmware goes to the device over NFC after {@link Device#requestNfc}.
   */
  boolean isNfcRequired();

  /** The reader has the enabled setting; the apply step restarts such readers. None by default. */
  default boolean isEnabled() { return false; }

  /** OSDP card code bit count and offset rows. */
  default boolean supportsCardCodeBits() { return false; }

  default boolean supportsCardCodeOffset() { return false; }

  /** Mifare card features that offer the byte order of a profile. */
  default boolean hasExtendedMifare() { return false; }

  default boolean hasSecureMifare() { return false; }

  default boolean hasDesfireSupport() { return false; }
 }

 /**
  * Only two states: availability and activity.
  */
 interface ReaderFeatures
 {
  boolean isAvailable();

  boolean isActive();
 }
}
