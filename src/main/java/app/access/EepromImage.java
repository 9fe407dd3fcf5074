/*
 * Holds one EEPROM image split into regions: a 16-byte header, a 32-byte keyInfo block giving the
 * offsets of the other regions, a 208-byte data block, a per-slot flag array, and 128-byte records
 * kept in an AccessTable. Edits go to copy-on-write override arrays and to the records' edit
 * buffers, so the loaded bytes stay as a baseline. getEntries diffs the edits against that
 * baseline and lists only the changed byte ranges, and toBytes lays everything out as one flat
 * image. load reads such a flat image back after checking it against this image's layout.
 */
package app.access;

import app.util.bytes.ByteArrays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EepromImage {
	public final byte[] header;
	public final byte[] data;
	/**
	 * Copy of data made on the first write. When non-null it replaces data in reads, diffs and
	 * toBytes.
	 */
	public byte[] dataOverride;
	public final byte[] keyInfo;
	public final byte[] flags;
	public final AccessTable layout;
	/**
	 * Plays the same copy-on-write role for flags. setAccessFlags drops it so the new base flags
	 * take effect.
	 */
	public byte[] flagsOverride;
	/**
	 * Offset of the data block in the flat image, read little-endian from keyInfo bytes 12–15.
	 */
	public final int dataOffset;
	public final int baseAddress;
	public final int pageCount;
	/**
	 * Offset of the flag array in the flat image, read little-endian from keyInfo bytes 20–23.
	 */
	public final int flagsOffset;

	/**
	 * Accepts a header with at least 48 bytes from offset onward whose byte at offset+3 is 2 or 4.
	 * The constructor checks at offset 1 because its input carries one leading byte; load checks
	 * at 0.
	 */
	public static boolean isValidHeader(final int offset, final byte[] data) {
		final byte tag = data[offset + 3];
		if(data.length - offset < 48
				|| (!(tag == 2
				|| tag == 4)
		)) {
			return false;
		}

		return true;
	}

	public EepromImage(final byte[] header, final int baseAddress, final int pageCount) {
		// The input is shifted by one byte: header comes from input bytes 1–16 and keyInfo from
		// 17–48. So every keyInfo-relative offset is read at input index offset + 1.
		this.header = new byte[16];
		this.keyInfo = new byte[32];
		data = new byte[208];
		this.baseAddress = baseAddress;
		this.pageCount = pageCount;

		if(isValidHeader(1, header)) {
			System.arraycopy(header, 1, this.header, 0, 16);
			System.arraycopy(header, 17, keyInfo, 0, 32);
			Arrays.fill(data, (byte) -1);
			dataOffset = ByteArrays.readIntLe(12, keyInfo);
			if(dataOffset < 0) {
				throw new IllegalArgumentException("Incorrect eeprom header data");
			}
			// Bytes the input doesn't cover keep the 0xFF fill. Example: a 300-byte input with
			// dataOffset 64 copies min(208, 300 - 65) = 208 bytes from index 65.
			if(header.length > (dataOffset + 1)) {
				System.arraycopy(header, dataOffset + 1, data, 0, Math.min(208, header.length - dataOffset - 1));
			}

			flagsOffset = ByteArrays.readIntLe(20, keyInfo);
			final int flagsLength = ByteArrays.readShortLe(16, keyInfo);
			if(flagsOffset < 0 || flagsLength < 0) {
				throw new IllegalArgumentException("Incorrect eeprom header data");
			}
			// Flags start all zero until load or setAccessFlags fills them. The table is built
			// from the int at keyInfo 28 and the short at keyInfo 24.
			flags = new byte[flagsLength];
			layout = new AccessTable(this, ByteArrays.readIntLe(28, keyInfo), ByteArrays.readShortLe(24, keyInfo));
		} else {
			throw new IllegalArgumentException("Incorrect eeprom header data");
		}
	}

	public final byte getByte(final int target) {
		// Reads the current value, taking the override first. Any index outside 0–207 yields 0
		// instead of throwing.
		return (target < 0 || target >= data.length) ? (byte) 0 : (dataOverride != null ? (dataOverride[target]) : (data[target]));
	}

	/**
	 * Returns every changed byte range, in the order data block, records, flags, or null when
	 * nothing was edited. A region's list may be null; the first non-null list becomes the
	 * accumulator and later lists are appended to it.
	 */
	public final List<ByteArrays.DiffChunk> getEntries() {
		Arrays.toString(flagsOverride);
		List<ByteArrays.DiffChunk> dataBlock = null;

		if(dataOverride != null) {
			byte[] dataStore = data;
			dataBlock = ByteArrays.diffRanges(dataOffset, dataStore.length / 5, dataStore, dataOverride);
		}

		List<ByteArrays.DiffChunk> result = null;
		for(AccessRecord next : layout.records) {
			final List<ByteArrays.DiffChunk> entry;
			final AccessTable table = next.table;
			final byte[] block;
			if(table.file.pageCount == 1) {
				// A record with no edit buffer contributes nothing. One with an edit buffer but no
				// baseline data is sent whole as a single chunk at its address.
				if(next.edited == null) {
					entry = null;
				} else {
					block = next.data;
					if(block == null) {
						entry = new ArrayList<ByteArrays.DiffChunk>();
						entry.add(new ByteArrays.DiffChunk(next.address, next.edited));
					} else {
						entry = ByteArrays.diffRanges(next.address, block.length / 5, block, next.edited);
					}
				}
			} else {
				// Only the first half of the record is compared
				if(next.edited == null) {
					entry = null;
				} else {
					block = next.data;
					if(block == null) {
						final byte[] dataInit = next.edited;
						entry = new ArrayList<ByteArrays.DiffChunk>();
						entry.add(new ByteArrays.DiffChunk(next.address, Arrays.copyOfRange(dataInit, 0, dataInit.length / 2)));
					} else {
						final byte[] blockHalf = Arrays.copyOfRange(block, 0, block.length / 2);
						final byte[] dataInit = next.edited;
						final byte[] editHalf = Arrays.copyOfRange(dataInit, 0, dataInit.length / 2);
						entry = ByteArrays.diffRanges(next.address, blockHalf.length / 5, blockHalf, editHalf);
					}
				}
			}

			if(result != null && entry != null) {
				result.addAll(entry);
			} else {
				if(result == null) {
					result = entry;
				}
			}
		}

		if(dataBlock != null && result != null) {
			dataBlock.addAll(result);
		} else {
			if(dataBlock == null) {
				dataBlock = result;
			}
		}

		// Flag changes are diffed at flagsOffset, so their chunk addresses are positions in the
		// flat image like the others.
		final byte[] overrideFlag = this.flagsOverride;
		if(overrideFlag != null) {
			byte[] currentFlag = flags;
			final List<ByteArrays.DiffChunk> changes = ByteArrays.diffRanges(flagsOffset, (currentFlag.length / 5), currentFlag, overrideFlag);

			if(dataBlock != null && changes != null) {
				dataBlock.addAll(changes);
			} else if(dataBlock == null) {
				dataBlock = changes;
			}
		}
		return dataBlock;
	}

	/**
	 * Reads a flat image in the toBytes layout into this one as edits, not as a new baseline.
	 * getEntries then lists what differs from the baseline.
	 */
	public final void load(final byte[] props) {
		final byte[] data;
		final byte[] store;
		final int count = props.length,
				target = header.length + keyInfo.length;

		// keyInfo sits at flat offset 16, so its fields at 12, 16 and 20 appear at props 28, 32
		// and 36. They must match this image's dataOffset, flag count and flagsOffset.
		if(count >= target && isValidHeader(0, props) && dataOffset == ByteArrays.readIntLe(28, props) &&
				flags.length == ByteArrays.readShortLe(32, props) && flagsOffset == ByteArrays.readIntLe(36, props)) {
		} else {
			throw new IllegalArgumentException("Incorrect eeprom format");
		}

		// The length must match toBytes exactly: 16 + 32 + 208 + flags + count × 128. For example,
		// 64 flags and a count of 64 need 8512 bytes.
		if(props.length != (header.length + keyInfo.length + (data = this.data).length + (store = this.flags).length + layout.count * 128)) {
			throw new IllegalArgumentException("Cannot read eeprom data");
		}

		checkRange(dataOffset, data.length, props.length);
		checkRange(flagsOffset, store.length, props.length);

		// Bytes 80–143 are read before the data block is overwritten and then written back, so
		// those 64 bytes keep their current values rather than the file's. Swapping the order
		// would lose them.
		byte[] block = readSpareBlock();
		int base = dataOffset;
		byte[] items = Arrays.copyOfRange(props, base, data.length + base);
		writeData(0, items);
		writeData(80, block);

		for(int i = 0; i < store.length; i++) {
			final AccessTable table = layout;
			// Slot i lives at start + i × 128, so slot 3 with start 1024 is at 1408.
			final int fresh = i * 128 + table.start; // address
			AccessRecord match = null;
			{
				for(final AccessRecord next : table.records) {
					if(next.address == fresh) {
						match = next;
						break;
					}
				}
			}

			final byte val = props[flagsOffset + i];

			// A slot is in use unless its low three bits are all set
			if((val & 7) != 7) {
				// For a used slot, the flag becomes an edit, up to 128 bytes at the slot address
				// are copied into the record's edit buffer, and id and altId are cleared.
				setFlag(val, i);
				if(match != null) {
					match.copyOnWrite();
					final byte[] value = match.edited;
					checkRange(fresh, Math.min(128, value.length), props.length);
					System.arraycopy(props, (int) match.address, value, 0, Math.min(128, value.length));
					match.id = null;
					match.altId = null;
				} else {
					final AccessTable newTable = layout;
					final int indexSource = i;
					// When no record exists for this slot, one is created, and the table is marked
					// uninitialized after adding it.
					AccessRecord item = new AccessRecord(newTable, indexSource * 128 + newTable.start);
					newTable.records.add(item);
					newTable.initialized = false;

					item.copyOnWrite();
					final byte[] stored = item.edited;
					checkRange(fresh, Math.min(128, stored.length), props.length);
					System.arraycopy(props, (int) item.address, stored, 0, Math.min(128, stored.length));
					item.id = null;
					item.altId = null;
				}
			} else {
				// For a free slot, the flag becomes 0xFF and any record at that address is
				// removed.
				setFlag((byte) -1, i);
				if(match != null) {
					layout.removeRecord(match);
				}
			}
		}
	}

	/**
	 * Tests offset > size - length rather than offset + length > size, so a large offset can't
	 * overflow. Offset 10, length 5 and size 14 fail because 10 > 9.
	 */
	private static void checkRange(final int offset, final int length, final int size) {
		if(offset < 0 || length < 0 || offset > size - length) {
			throw new IllegalArgumentException("Cannot read eeprom data");
		}
	}

	/**
	 * Gaps stay 0xFF. Overrides are written in place of the baseline, and records are copied last,
	 * so their bytes overwrite anything at the same address.
	 */
	public final byte[] toBytes() {
		byte[] output = new byte[(header.length + keyInfo.length + data.length + flags.length + layout.count * 128)];
		Arrays.fill(output, (byte) -1);
		{
			final byte[] current = this.header;
			System.arraycopy(current, 0, output, 0, current.length);
		}
		{
			final byte[] current = keyInfo;
			System.arraycopy(current, 0, output, 0x10, current.length);
		}
		final byte[] store = dataOverride != null ? (dataOverride) : (data);
		System.arraycopy(store, 0, output, dataOffset, data.length);
		System.arraycopy(flagsOverride != null ? (flagsOverride) : flags, 0, output, flagsOffset, flags.length);

		final AccessTable table = layout;
		// The record area must fit inside the buffer sized above, which holds only while start ≤
		// 256 + flags.length. With 64 flags, for example, start may be at most 320.
		if(output.length < table.count * 128 + table.start) {
			throw new IllegalArgumentException("Raw data container too small");
		}

		for(final AccessRecord record : table.records) {
			final byte[] bytes = record.getData();
			System.arraycopy(bytes, 0, output, record.address, record.getData().length);
		}
		return output;
	}

	/**
	 * Makes the given bytes the new flag baseline. For each slot from 2 on whose low three bits
	 * aren't all set, a record is added at start + i × 128. Then the flags are copied, slots 0 and
	 * 1 are forced to 1, and pending flag edits are dropped. data must hold at least flags.length
	 * bytes, and any extra bytes still add records.
	 */
	public final void setAccessFlags(final byte[] data) {
		final byte[] data0;
		if(data.length < (data0 = this.flags).length) {
			throw new IllegalArgumentException("Incorrect eeprom access flags data");
		}

		layout.init();
		final AccessTable setter = layout;
		// The first two flag bytes are forced to 1 below and get no record here
		for(int i = 2; i < data.length; i++) {
			if((data[i] & 7) != 7) {
				final AccessRecord record = new AccessRecord(setter, i * 128 + setter.start);
				setter.records.add(record);
				setter.initialized = false;
			}
		}

		System.arraycopy(data, 0, data0, 0, data0.length);
		data0[0] = 1;
		data0[1] = 1;
		flagsOverride = null;
	}

	/**
	 * Writes into the flag override, creating it from the baseline on first use. Out-of-range
	 * offsets are ignored without an error.
	 */
	public final void setFlag(final byte flags, final int offset) {
		if(offset < 0
				|| offset >= this.flags.length
		) {
			return;
		}

		if(flagsOverride == null) {
			final byte[] src = this.flags;
			final byte[] dst = new byte[src.length];
			System.arraycopy(src, 0, dst, 0, src.length);

			flagsOverride = dst;
		}

		flagsOverride[offset] = flags;
	}

	/**
	 * Uses the same copy-on-write scheme for one data byte. Indices outside 0–207 are ignored.
	 */
	public final void setData(final byte value, final int index) {
		if(index < 0
				|| index >= data.length
		) {
			return;
		}

		if(dataOverride == null) {
			byte[] src = this.data;
			byte[] dst = new byte[src.length];
			System.arraycopy(src, 0, dst, 0, src.length);
			dataOverride = dst;
		}

		dataOverride[index] = value;
	}

	/**
	 * Copies a whole array into the data override at pos. If any of it would fall past the
	 * 208-byte block, nothing is written and no error is raised.
	 */
	public final void writeData(final int pos, final byte[] data) {
		if(pos < 0
				|| pos + data.length > this.data.length
		) {
			return;
		}

		if(dataOverride == null) {
			byte[] src = this.data;
			byte[] dst = new byte[src.length];
			System.arraycopy(src, 0, dst, 0, src.length);
			dataOverride = dst;
		}

		System.arraycopy(data, 0, dataOverride, pos, data.length);
	}

	/**
	 * Returns a 64-byte copy of data bytes 80–143, taken from the override when one exists. The
	 * range check fails only if the block were 144 bytes or shorter.
	 */
	public final byte[] readSpareBlock() {
		final byte[] src = this.data;
		final int poolSize = 64;
		final int start = 80;
		final int max = 144;

		if(max >= src.length) {
			throw new IllegalArgumentException("Requested index is out of range");
		} else {
			final byte[] result = new byte[poolSize];
			byte[] override = dataOverride != null ? (dataOverride) : src;

			{
				final byte[] source = override;
				final int destPos = 0;

				System.arraycopy(source, start, result, destPos, poolSize);
			}

			return result;
		}
	}
}
