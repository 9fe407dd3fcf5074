/*
 * Declares the settings of a reader device: its address, baud rate, timeout, label, serial,
 * supported card technologies, keypad output and relay and timing groups, plus firmware loading
 * and export through streams. The nested types give the value sets used by these settings: card
 * technologies, Wiegand output formats, MIFARE profiles, security types and door types, along with
 * TimeOfDay, a clamped hour and minute.
 */
package app.mailrequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumSet;

public interface CardSettings
{
 boolean isEnabled();

 int getTimeout();

 void setAutoReset(boolean autoReset);

 void setTimeout(int baud);

 void setBaudRate(byte baud);

 void setVerbose(boolean i0);

 void setLabel(String label);

 void setDescription(String txt);

 boolean isDirty();

 SecurityLevel getSecurity();

 String getDescription();

 ConfigView getOutput();

 /**
  * Technologies are held as an EnumSet of CardFeature, so each feature appears at most once.
  */
 EnumSet<CardFeature> getTechnologyList();

 void setSerial(String serial);

 ReaderInfo getDevice();

 boolean isAutoReset();

 byte getBaudRate();

 AccessSettings getSchedule();

 String getVersion();

 ChannelSettings getChannel();

 byte getAddress();

 boolean importFrom(File fileName);

 LegacyConfig getRelayConfig();

 boolean isConnected();

 void setTechnologies(EnumSet<CardFeature> technologies);

 void setMuted(boolean state);

 boolean isLocked();

 void setReversed(boolean reversed);

 void setAddress(byte address);

 String getSerial();

 void exportFirmware(OutputStream targetFile) throws IOException;

 int getChecksum();

 String getFirmware();

 /**
  * Company profile number; 0 when no company profile is set.
  */
 int getProfileNumber();

 /** Extension of the settings files of this kind of device. */
 String getFileExtension();

 /** Output format of the keypad (Wiegand bits). */
 byte getKeypadOutput();

 void setKeypadOutput(byte bits);

 void loadFirmware(InputStream sourceFile) throws IOException;

 /** Settings the dialog kinds 1-4 of app.ui.dialog set. */
 void setModeEnabled(boolean enabled);

 void setFlagEnabled(boolean enabled);

 void setLevel(int level);

 void setToggleEnabled(boolean enabled);

 void setPowerEnabled(boolean enabled);

 interface LegacyConfig {}

 /**
  * Pairs a door type, read by getRange, with an EnumSet of access features and an integer limit.
  */
 interface TimingSettings
 {
  DoorType getRange();

  EnumSet<AccessFeature> getFlags();

  void setRange(DoorType type);

  void setFlags(EnumSet<AccessFeature> flags);

  int getLimit();

  void setLimit(int i);

 }

 interface ChannelSettings { }

 interface Hook {}

 interface AuxiliarySettings {}

 /**
  * ConfigView adds a lock setter to the open check it inherits from DeviceHandle.
  */
 interface ConfigView extends DeviceHandle
 {
  void setLocked(boolean value);
 }

 interface DeviceHandle
 {
  boolean isOpen();
 }

 interface ReaderInfo
 {
  Hook getHandler();

  TimingSettings getStateTracker();

  void setPort(Integer port);

  void setName(String name);

  String getName();

  Integer getPort();
 }

 enum AccessFeature
 {
  EXPLICIT_ACCESS_ONLY_ALLOWED
 }

 interface AccessSettings {}

 enum MifareProfile
 {
  /**
   * index is zero-based: PROFILE_1 has 0 and PROFILE_5 has 4, one below the number in the name.
   */
  PROFILE_1(0),
  PROFILE_2(1),
  PROFILE_3(2),
  PROFILE_4(3),
  PROFILE_5(4);

  public final int index;

  MifareProfile(int i)
  {
   this.index = i;
  }
 }

 interface SecurityLevel
 {
 }

 /**
  * The MIFARE sector configuration (app.reader.DeviceConfig), returned by getSecurity().
  */
 interface SectorSettings extends SecurityLevel
 {
 }

 enum IndicationType { GREEN, RED, BUZZER; }

 enum SecurityType
 {
  NONE,
  CLASSIC_48_BIT,
  CLASSIC_DIVERSIFYING_48_BIT,
  SL3_128_BIT,
  SL3_DIVERSIFYING_64_BIT,
  DESFire_128_BIT,
  PAY_CARD
 }

 enum CardFeature
 {
  ASK,
  FSK,
  MIFARE,
  BLUETOOTH,
  INNER_RANGE,
  COTAG,
  NFC,
  TAG,
 }

 enum WiegandFormat
 {
  /**
   * code is the byte for each format and does not follow declaration order: WIEGAND_32 carries 11
   * while WIEGAND_34 carries 6, so convert through code, not ordinal().
   */
  WIEGAND_AUTO((byte) 0),
  WIEGAND_26((byte) 1),
  WIEGAND_32((byte) 11),
  WIEGAND_34((byte) 6),
  WIEGAND_37((byte) 2),
  WIEGAND_40((byte) 7),
  WIEGAND_42((byte) 3),
  WIEGAND_56((byte) 8),
  WIEGAND_58((byte) 9),
  WIEGAND_64((byte) 10),
  RS_INTERFACE((byte) 5),
  RS_PRO((byte) 12),
  TOUCH_MEMORY_26((byte) 13),
  TOUCH_MEMORY_40((byte) 4),
  OSDP((byte) 14),
  TOUCH_MEMORY_48((byte) 15),
  WIEGAND_80((byte) 16)
  ;

  public final byte code;

  WiegandFormat(byte code)
  {
   this.code = code;
  }
 }

 enum DoorType {DOOR_10CM, DOOR_50CM, GATE}

 final class TimeOfDay
 {
  public final int hour;
  public final int minute;

  /**
   * Only upper bounds are enforced: hour 25 becomes 23 and minute 70 becomes 59, while values
   * below zero are kept as given.
   */
  public TimeOfDay(int hour, int minute)
  {
   this.hour = Math.min(hour, 23);
   this.minute = Math.min(minute, 59);
  }

  @Override
  public final String toString()
  {
   // Pads each part below 10 with a leading zero: hour 7 and minute 5 give 07:05, hour 14 and
   // minute 30 give 14:30.
   return (hour < 10 ? "0"+hour : String.valueOf(hour))+":"+(minute < 10 ? "0"+minute : String.valueOf(minute));
  }
 }
}
