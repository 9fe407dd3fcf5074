/*
 * Maps the controller's settings onto the CardSettings interfaces by reading and writing single
 * bytes of the first image. Every setter therefore only edits that image, and the change reaches
 * the device when the images are next written. Serial and description are the ids of the two fixed
 * records. Export and import cover every image in list order, while the legacy relay setters only
 * store fields on this object. getDevice wraps the mobile-ID bytes in an inner view that reads the
 * same image live, and members the controller lacks throw UnsupportedOperationException.
 */
package app.access;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;

import app.mailrequest.CardSettings;

/**
 * The settings of an EEPROM-based controller, read and written in the data bytes of the first
 * image. Block 0 data offsets: 0 open mode, 1 password guessing, 2 and 3 relay 1 and relay 2
 * times, 4 auto lock, 5 RTE mode, 6 EIN mode, 7 alarm time, 8 relay hold time, 9 relay trigger
 * mode, 10 to 13 work hours start and end (hour, minute), 14 work hours flag, 16 RTE usage,
 * 18 enabled flag, 19 to 25 clock (year since 1996, month, day, hour, minute, second, weekday),
 * 26 training mode, 27 proximity types (bit n = CardFeature ordinal n), 28 mobile-ID door type
 * (DoorType ordinal), 29 mobile-ID features (bit 0 explicit access only), 30 mobile-ID distance,
 * 80 to 143 the device name (UTF-8, 0xFF after it; the block a restore keeps). Header bytes 12
 * and 13 hold the firmware version of the Bluetooth module (major, minor), as bytes 10 and 11
 * hold the controller's own.
 * The engineer code and the chief code are the ids of the two fixed access
 * records of the first image (slots 0 and 1, whose flags the device keeps at 1). Every image is
 * saved and restored whole.
 */
public final class DoorLockDevice implements CardSettings, CardSettings.LegacyConfig, CardSettings.AccessSettings {
	/**
	 * blocks and eepromImages are the same list; index 0 holds every setting byte.
	 */
	public final ArrayList<EepromImage> blocks;
	public final ArrayList<EepromImage> eepromImages;
	public boolean modeEnabled;
	public boolean flagEnabled;
	public int level;
	public boolean toggleEnabled;
	public boolean powerEnabled;

	public DoorLockDevice(final ArrayList<EepromImage> images, final String name) {
		this.blocks = images;
		this.eepromImages = images;
	}

	/**
	 * Masked to 0..255, so 0xFF compares equal to 255 rather than -1.
	 */
	private int readByte(final int offset) {
		return blocks.get(0).getByte(offset) & 0xFF;
	}

	/**
	 * Only the low eight bits are kept: 300 is stored as 44.
	 */
	private void writeByte(final int offset, final int value) {
		blocks.get(0).setData((byte) value, offset);
	}

	/**
	 * Looked up by record index, not list position. A missing slot throws IllegalStateException,
	 * so slots 0 and 1 must exist in the first image's layout.
	 */
	private AccessRecord fixedRecord(final int slot) {
		for(final AccessRecord record : blocks.get(0).layout.records) {
			if(record.index == slot) {
				return record;
			}
		}
		throw new IllegalStateException("No access record " + slot);
	}

	/**
	 * True when any image holds edits that are not written to the device yet.
	 */
	public final boolean hasAnyData() {
		// getEntries is null for an image without a diff; one image with edits is enough to return
		// true.
		for(final EepromImage image : blocks) {
			if(image.getEntries() != null) {
				return true;
			}
		}
		return false;
	}

	public final String getName() {
		// The name ends at the first 0xFF byte. A block of only 0xFF gives an empty name, and a
		// block without 0xFF is decoded whole.
		final byte[] bytes = blocks.get(0).readSpareBlock();
		int length = 0;
		while(length < bytes.length && bytes[length] != -1) {
			length++;
		}
		return new String(bytes, 0, length, StandardCharsets.UTF_8);
	}

	public final int getOpenMode() {
		return readByte(0);
	}

	public final void setOpenMode(final int mode) {
		writeByte(0, mode);
	}

	public final int getPasswordGuessing() {
		return readByte(1);
	}

	public final int getRelay1Time() {
		return readByte(2);
	}

	public final int getRelay2Time() {
		return readByte(3);
	}

	public final int getAutoLockTime() {
		return readByte(4);
	}

	public final int getRteMode() {
		return readByte(5);
	}

	public final void setRteMode(final int mode) {
		writeByte(5, mode);
	}

	public final int getEinMode() {
		return readByte(6);
	}

	public final void setEinMode(final int mode) {
		writeByte(6, mode);
	}

	public final int getAlarmTime() {
		return readByte(7);
	}

	public final void setAlarmTime(final int value) {
		writeByte(7, value);
	}

	public final int getRelayHoldTime() {
		return readByte(8);
	}

	public final boolean hasSchedule() {
		// Only exactly 1 counts as on; setScheduleEnabled writes 1 or 0.
		return readByte(14) == 1;
	}

	public final void setScheduleEnabled(final boolean enabled) {
		writeByte(14, enabled ? 1 : 0);
	}

	public final void setWorkingHoursEnabled(final boolean enabled) {
		// Working hours and the schedule share byte 14.
		setScheduleEnabled(enabled);
	}

	public final CardSettings.TimeOfDay getScheduleStart() {
		return new CardSettings.TimeOfDay(readByte(10), readByte(11));
	}

	public final CardSettings.TimeOfDay getScheduleEnd() {
		return new CardSettings.TimeOfDay(readByte(12), readByte(13));
	}

	/**
	 * A clock with all seven bytes at 0xFF is not set.
	 */
	public final boolean hasClockSet() {
		// Any of the seven bytes differing from 0xFF counts as set.
		for(int i = 19; i <= 25; i++) {
			if(readByte(i) != 0xFF) {
				return true;
			}
		}
		return false;
	}

	public final Date getClockTime() {
		final Calendar calendar = Calendar.getInstance();
		// clear zeroes the milliseconds and every field not set below; the weekday byte 25 is not
		// used.
		calendar.clear();
		// Byte 19 counts years after 1996 and byte 20 is 1-based, while Calendar months start at
		// 0; hence the +1996 and the -1.
		calendar.set(readByte(19) + 1996, readByte(20) - 1, readByte(21), readByte(22), readByte(23), readByte(24));
		return calendar.getTime();
	}

	@Override
	public final boolean isEnabled() {
		return readByte(18) == 1;
	}

	@Override
	public final void setLabel(final String label) {
		// The name block is always written as 64 bytes: the UTF-8 text, cut at 64 bytes if longer,
		// then the 0xFF padding that getName stops at.
		final byte[] bytes = new byte[64];
		Arrays.fill(bytes, (byte) -1);
		final byte[] text = label.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(text, 0, bytes, 0, Math.min(text.length, bytes.length));
		blocks.get(0).writeData(80, bytes);
	}

	@Override
	public final String getDescription() {
		// The description is the id of fixed slot 1; setDescription writes it back there.
		return fixedRecord(1).getId();
	}

	@Override
	public final boolean isDirty() {
		return hasAnyData();
	}

	@Override
	public final CardSettings.AccessSettings getSchedule() {
		return this;
	}

	@Override
	public final CardSettings.LegacyConfig getRelayConfig() {
		return this;
	}

	/**
	 * Writes every image whole, one after the other.
	 */
	@Override
	public final String getFileExtension() {
		return ".bin";
	}

	@Override
	public final byte getKeypadOutput() {
		// Like the other throwing members, a call fails at once instead of returning a default.
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final void setKeypadOutput(final byte bits) {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final void exportFirmware(final OutputStream targetFile) throws IOException {
		// Images go out back to back in list order with no separators; loadFirmware depends on
		// that order and on each image's size.
		for(final EepromImage image : blocks) {
			targetFile.write(image.toBytes());
		}
		targetFile.flush();
	}

	/**
	 * Reads a file written by exportFirmware; each image takes the length of its own dump.
	 */
	@Override
	public final void loadFirmware(final InputStream sourceFile) throws IOException {
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		final byte[] chunk = new byte[4096];
		int read;
		// Reads until the stream reports its end.
		while((read = sourceFile.read(chunk)) > 0) {
			buffer.write(chunk, 0, read);
		}

		final byte[] content = buffer.toByteArray();
		int offset = 0;
		final ArrayList<byte[]> dumps = new ArrayList<>();
		for(final EepromImage image : blocks) {
			// One dump's size comes from the image's current shape: header, key info, data and
			// flag arrays, plus 128 bytes for each of layout.count. Two images of 1000 and 1200
			// bytes need at least 2200 bytes; bytes past the last image are ignored.
			final int size = image.header.length + image.keyInfo.length + image.data.length + image.flags.length + image.layout.count * 128;
			// A short file throws here, before any image is loaded, because every slice is cut
			// first.
			if(offset + size > content.length) {
				throw new IOException("Cannot read eeprom data");
			}
			final byte[] dump = new byte[size];
			System.arraycopy(content, offset, dump, 0, size);
			dumps.add(dump);
			offset += size;
		}
		// Loading starts only after all slices exist, so a file that is too short leaves every
		// image untouched.
		for(int i = 0; i < blocks.size(); i++) {
			blocks.get(i).load(dumps.get(i));
		}
	}

	@Override
	public final boolean importFrom(final File fileName) {
		// The stream closes in every case. IO and argument errors become false; other exceptions
		// still propagate.
		try(final InputStream input = new FileInputStream(fileName)) {
			loadFirmware(input);
			return true;
		} catch(IOException | IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public final int getTimeout() {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final void setAutoReset(final boolean autoReset) {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final void setTimeout(final int baud) {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final void setBaudRate(final byte baud) {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final void setVerbose(final boolean i0) {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final void setDescription(final String txt) {
		fixedRecord(1).setId(txt);
	}

	@Override
	public final CardSettings.SecurityLevel getSecurity() {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final CardSettings.ConfigView getOutput() {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final EnumSet<CardSettings.CardFeature> getTechnologyList() {
		final EnumSet<CardSettings.CardFeature> technologies = EnumSet.noneOf(CardSettings.CardFeature.class);
		for(final CardSettings.CardFeature feature : CardSettings.CardFeature.values()) {
			// Bit n of byte 27 selects the feature whose ordinal is n.
			if((readByte(27) & (1 << feature.ordinal())) != 0) {
				technologies.add(feature);
			}
		}
		return technologies;
	}

	@Override
	public final void setSerial(final String serial) {
		fixedRecord(0).setId(serial);
	}

	/**
	 * The mobile-ID settings; only getStateTracker is kept here.
	 */
	@Override
	public final CardSettings.ReaderInfo getDevice() {
		// A new view on each call; it keeps no state of its own and reads bytes 28 to 30 live.
		return new MobileIdSettings();
	}

	private final class MobileIdSettings implements CardSettings.ReaderInfo, CardSettings.TimingSettings {
		@Override
		public CardSettings.TimingSettings getStateTracker() {
			return this;
		}

		@Override
		public CardSettings.DoorType getRange() {
			// Values past the last DoorType, such as 0xFF, clamp to the last type rather than
			// throw.
			return CardSettings.DoorType.values()[Math.min(readByte(28), CardSettings.DoorType.values().length - 1)];
		}

		@Override
		public void setRange(final CardSettings.DoorType type) {
			writeByte(28, type.ordinal());
		}

		@Override
		public EnumSet<CardSettings.AccessFeature> getFlags() {
			return (readByte(29) & 1) != 0 ? EnumSet.of(CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED) : EnumSet.noneOf(CardSettings.AccessFeature.class);
		}

		@Override
		public void setFlags(final EnumSet<CardSettings.AccessFeature> flags) {
			// Writes the whole byte, so bits other than bit 0 are cleared.
			writeByte(29, flags.contains(CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED) ? 1 : 0);
		}

		@Override
		public int getLimit() {
			return readByte(30);
		}

		@Override
		public void setLimit(final int limit) {
			writeByte(30, limit);
		}

		@Override
		public CardSettings.Hook getHandler() {
			throw new UnsupportedOperationException("Not supported");
		}

		@Override
		public void setPort(final Integer port) {
			throw new UnsupportedOperationException("Not supported");
		}

		@Override
		public void setName(final String name) {
			throw new UnsupportedOperationException("Not supported");
		}

		@Override
		public String getName() {
			throw new UnsupportedOperationException("Not supported");
		}

		@Override
		public Integer getPort() {
			throw new UnsupportedOperationException("Not supported");
		}
	}

	@Override
	public final boolean isAutoReset() {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final byte getBaudRate() {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final String getVersion() {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final CardSettings.ChannelSettings getChannel() {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final byte getAddress() {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final boolean isConnected() {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final void setModeEnabled(final boolean enabled) {
		// The legacy setters only keep values in fields; nothing here writes them to an image.
		this.modeEnabled = enabled;
	}

	@Override
	public final void setFlagEnabled(final boolean enabled) {
		this.flagEnabled = enabled;
	}

	@Override
	public final void setLevel(final int level) {
		this.level = level;
	}

	@Override
	public final void setToggleEnabled(final boolean enabled) {
		this.toggleEnabled = enabled;
	}

	@Override
	public final void setPowerEnabled(final boolean enabled) {
		this.powerEnabled = enabled;
	}

	@Override
	public final void setTechnologies(final EnumSet<CardSettings.CardFeature> technologies) {
		// Bits are rebuilt from scratch, so features not in the set are cleared; writeByte keeps
		// only bits 0 to 7.
		int bits = 0;
		for(final CardSettings.CardFeature feature : technologies) {
			bits |= 1 << feature.ordinal();
		}
		writeByte(27, bits);
	}

	@Override
	public final void setMuted(final boolean state) {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final boolean isLocked() {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final void setReversed(final boolean reversed) {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final void setAddress(final byte address) {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final String getSerial() {
		// The serial is the id of fixed slot 0; setSerial writes it there.
		return fixedRecord(0).getId();
	}

	@Override
	public final int getChecksum() {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final String getFirmware() {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public final int getProfileNumber() {
		throw new UnsupportedOperationException("Not supported");
	}
}
