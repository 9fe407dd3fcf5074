/*
 * Gathers byte-array helpers: grouping the differences between two equal-length arrays into
 * chunks, finding the nearest value in an ascending table, decoding unsigned little- and
 * big-endian integers, testing prefixes and single bits. The readers return 0 instead of throwing
 * when too few bytes remain.
 */
package app.util.bytes;

import java.util.ArrayList;

public final class ByteArrays {

	public static final class Range {
		public final int start;
		public final int length;

		public Range(int start, int length) {
			this.start = start;
			this.length = length;
		}
	}

	/**
	 * Holds a copied run of changed bytes together with the absolute offset where they start.
	 */
	public static class DiffChunk {
		public final int offset;
		public final byte[] data;
		
		public DiffChunk(int offset, final byte[] src){
			this(offset,src, 0, src.length);
		}
		
		/**
		 * Copies `len` bytes from `src` starting at index `i`, so later changes to `src` do not
		 * affect the chunk.
		 */
		public DiffChunk(int offset, byte[] src, int i, final int len){		
			this.offset = offset;
			this.data = new byte[len];		
			System.arraycopy(src, i, data, 0, len);			
		}
	}

	/**
	 * Both arrays must have the same length. Differing bytes are grouped into chunks holding `b`'s
	 * bytes, and a chunk closes once `maxShift` indices have passed since its last difference. For
	 * example, with a = {1,2,3,4,5}, b = {1,9,3,9,5}, maxShift 2 and offset 100, the result is one
	 * chunk at 101 holding {9,3,9}. With maxShift 1, the result is two chunks, {9} at 101 and {9}
	 * at 103.
	 */
	public static ArrayList diffRanges(int offset, final int maxShift, final byte[] a, final byte[] b){		 
        Integer expected = a.length;
        Integer actual = b.length;
        boolean z;
        if (expected == null && actual == null) {
            z = true;
        } else {
            z = expected != null && expected.equals(actual);
        }
        // Unequal lengths throw an `AssertionError` such as "expected:<4> but was:<5>".
        if (!z) {
            String message = "expected:<" + expected + "> but was:<" + actual + ">";
            if (message == null) {
                throw new AssertionError();
            }
            throw new AssertionError(message);
        }

        // -1 means no chunk is currently open.
        int diffOffset = -1;
        int firstDiff = diffOffset;
        int lastDiff = diffOffset;
        ArrayList diffChunks = null;
        for (int i = 0; i < a.length; i++) {
            if ( a[i] != b[i] ) {
                if( firstDiff == -1 ) {
                    firstDiff = i;
                    lastDiff = i;
                }
                else
                    lastDiff=i;
            }
            // With maxShift 0 or less, each differing byte closes at once as its own chunk.
            if( lastDiff >= 0 && (i-lastDiff) >= maxShift ) {
                if( null == diffChunks )
                    diffChunks = new ArrayList();
                diffChunks.add( new DiffChunk( offset+firstDiff,b,firstDiff, lastDiff-firstDiff+1));
                firstDiff=-1;
                lastDiff=-1;
            }
        }

        // This flushes a chunk that was still open when the array ended.
        if( firstDiff>=0 && lastDiff>=firstDiff ){
            if( null == diffChunks )
                diffChunks = new ArrayList();
            diffChunks.add( new DiffChunk( offset+firstDiff,b,firstDiff, lastDiff-firstDiff+1));
        }

		// Returns null, not an empty list, when no bytes differ.
		return diffChunks;
	}

	/**
	 * Assumes the table is ascending. It returns -1 for an empty table, 0 for a table with one
	 * entry, and the last index when the value exceeds every entry. A tie picks the lower index:
	 * 100 against {0,65,135} returns 1.
	 */
	public static int nearestIndex(int[] distanceValues, int value) {
		int nearestIndex = -1;
		if (distanceValues.length != 0) {
			nearestIndex = 0;
			if (distanceValues.length > 1) {
				for (int i = 0; i < distanceValues.length; i++) {
					if (value <= distanceValues[i] && i > 0) {
						int diff = Math.abs(value - distanceValues[i]);
						int diffNear = Math.abs(value - distanceValues[i - 1]);
						if (diff < diffNear) {
							nearestIndex = i;
						} else {
							nearestIndex = i - 1;
						}
						break;
					}
					if (i == distanceValues.length - 1) {
						nearestIndex = i;
					}
				}
			}
		}
		return nearestIndex;
	}

	public static int readIntLe( final int offset, byte[] data){
		int result = 0;
		// Returns 0 if fewer than 4 bytes remain. For example, {0x01,0x02,0x00,0x00} gives 513.
		if (data.length >= offset + 4) {			
			result |= (data[offset] & 0xFF);
			result |= (data[offset + 1] & 0xFF) << 8;
			result |= (data[offset + 2] & 0xFF) << 16;
			result |= (data[offset + 3] & 0xFF) << 24;
		}
		return result;
	}

	public static int readShortLe( final int offset, byte[] data) {
		int result = 0;
		// Returns an unsigned value from 0 to 65535, or 0 if fewer than 2 bytes remain.
		if (data.length >= offset + 2) {
			result |= (data[offset] & 255);
			result |= (data[offset + 1] & 255) << 8;
		}
		return result;
	}
	
	public static int readShortBe( final int offset, byte[] data) {
		int result = 0;
		// Reads the high byte first. For example, {0x01,0x02} gives 258.
		if (data.length >= offset + 2) {
			result |=  (data[offset+1] & 255);
			result |= (data[offset ] & 255) << 8;
		}
		return result;
	}

	public static boolean startsWith( final byte[] data, final byte[] data1) {
		// An empty prefix always matches, and a prefix longer than the data never does.
		boolean result = (data.length >= data1.length);
		if( result ){
			for (int i = 0; i < data1.length; i++) {
				if (data[i] != data1[i]) 
					return false;		
			}
		}

		return result;
	}

	public static boolean isBitSet(byte val, int bit) {		
		// The shift works on the sign-extended byte, so bit 7 of 0x80 reads as set.
		val>>=bit;
		byte bitVal=1;
		return (val & bitVal) == bitVal;
	}

}
