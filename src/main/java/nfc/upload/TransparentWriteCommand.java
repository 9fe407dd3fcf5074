/*
 * Sends data in chunks of chunkSize bytes, one framed request per chunk, and checks each reply
 * against the running byte count and the chunk checksum. A mismatched reply makes the same chunk
 * go out again, up to ten times in a row, before it throws. An accepted reply advances the chunk,
 * reports progress and finishes after the last chunk. reset() passes the bytes acknowledged so far
 * to onChunkWritten so the owner can resume from there.
 */
package nfc.upload;

import command.Command;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import link.Bluetooth;
import org.valleria.PacketUtil;
import org.valleria.Transport;
import org.altalio.command.NfcCommandException;
import bytes.Crc8;

import kotlin.jvm.internal.Intrinsics;

public final class TransparentWriteCommand implements Command {

public final byte[] data;

public final int chunkSize;

public final Function1<Integer, Unit> onPercentsWritten;

public final Function1<Integer, Unit> onChunkWritten;

public int chunkIndex;

public short checksum;

public boolean finished;

public boolean awaitingResponse;

public int retriesLeft;

public TransparentWriteCommand(
byte[] data,
int chunkSize,
Function1<Integer, Unit> onPercentsWritten,
ContinuationLambda onChunkWritten) {

Intrinsics.checkNotNullParameter(data, "data");
Intrinsics.checkNotNullParameter(onPercentsWritten, "onPercentsWritten");

{
        this.retriesLeft = 10;
    }
        this.data = data;
        this.chunkSize = chunkSize;
        this.onPercentsWritten = onPercentsWritten;
        this.onChunkWritten = onChunkWritten;
    }

@Override
public boolean isComplete() {
        return this.finished;
    }

@Override
public boolean isPending() {
        return this.awaitingResponse;
    }

@Override
public byte[] nextRequest() {
    int chunkStart = this.chunkIndex * this.chunkSize;
    // Length of this chunk, a full chunkSize or the tail: with 10 bytes and chunkSize 4, chunk 2
    // starts at 8 and takes 2.
    int chunkEnd = Math.min(this.chunkSize, this.data.length - chunkStart);

    byte[] chunkData = ArraysKt.copyOfRange(
            this.data,
            chunkStart,
            chunkStart + chunkEnd
    );

    this.checksum = Crc8.Standard.compute(chunkData, chunkData.length - 1);
    this.awaitingResponse = true;

    Transport.Request type = (Transport.Request) Bluetooth.chunkType.getValue();
    return Bluetooth.framer.encode(chunkData, type);
}

@Override
public void onResponse(byte[] data) throws NfcCommandException {
    int internalChunksBefore = this.chunkIndex + 1;
    // Cumulative bytes including this chunk, capped at the data length: chunk 2 of 10 bytes at
    // size 4 gives min(12, 10) = 10.
    int bytesBefore = Math.min(internalChunksBefore * this.chunkSize, this.data.length);

    if (!PacketUtil.matchesHeader(data, bytesBefore, this.checksum)) {
        // chunkIndex stays and awaitingResponse is cleared, so the next request resends this
        // chunk; the eleventh mismatch in a row throws.
        if (this.retriesLeft > 0) {
            int value = retriesLeft - 1;
            retriesLeft = value;
            this.awaitingResponse = false;
            return;
        }

        throw new NfcCommandException(
                NfcCommandException.CommandType.TRANSPARENT_DATA,
                "Transparent data is not correct"
        );
    }

    this.chunkIndex++;
    this.retriesLeft = 10;

    // The total rounds up, and chunkSize must be positive or this division throws: 10 bytes at
    // size 4 give 3 chunks, so progress reads 33, 66, then 100.
    int chunkSize = this.data.length / this.chunkSize;
    int remLess;
    if (this.data.length % this.chunkSize == 0) {
        remLess = 0;
    } else {
        remLess = 1;
    }

    int totalChunks = chunkSize + remLess;

    float value = (float) this.chunkIndex / (float) totalChunks;
    float percents = value * 100;
    this.onPercentsWritten.invoke((int) percents);
    this.awaitingResponse = false;

    boolean uploadedAll;
    if (this.chunkIndex * this.chunkSize >= this.data.length) {
        uploadedAll = true;
    } else {
        uploadedAll = false;
    }

    if (uploadedAll){
        this.finished = true;
    }
}

@Override
public void reset() {
    this.awaitingResponse = false;

    // A byte count, not a chunk count: chunkIndex 2 at size 4 over 10 bytes gives 8.
    int chunksToWrite = this.chunkIndex * this.chunkSize;

    Integer chunksWritten = Math.min(chunksToWrite, this.data.length);

    this.onChunkWritten.invoke(chunksWritten);
}
}
