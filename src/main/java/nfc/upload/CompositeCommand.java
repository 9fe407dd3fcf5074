/*
 * Uploads a byte array as one command sequence: a write-file request carrying the data length,
 * then chunked transparent writes, then a final no-op. Each Command call is forwarded to the
 * command at index, which advances once that command reports complete. When reset() reaches the
 * transparent writer, the writer's callback sets switched and current here to a
 * write-file-continue request at the acknowledged byte offset. After that request's response,
 * control returns to the writer, which resends from its current chunk.
 */
package nfc.upload;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import command.Command;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.altalio.command.NfcCommandException;
import kotlin.collections.CollectionsKt;

public final class CompositeCommand implements Command {

/**
 * Position in commands; it never moves past the last entry, the no-op.
 */
public int index;

/**
 * True while current stands in for the list; ContinuationLambda sets it, and a response handled by
 * current clears it.
 */
public boolean switched;

public WriteFileContinueCommand current;

public final List<Command> commands;

public CompositeCommand(
byte[] data,
int chunkSize,
Function1<Integer, Unit> onPercentsWritten) {
    Intrinsics.checkNotNullParameter(data, "data");
    Intrinsics.checkNotNullParameter(onPercentsWritten, "onPercentsWritten");

        // Built before the list so the writer holds a callback that can switch this object.
        ContinuationLambda continuation = new ContinuationLambda(this);

        this.commands = CollectionsKt.listOf(new Command[] {new WriteFileCommand(data.length),
                new TransparentWriteCommand(data, chunkSize, onPercentsWritten, continuation), new NoOpCommand(0)});
    }

@Override
public boolean isComplete() {
        return (commands.get(index)).isComplete();
    }

@Override
public boolean isPending() {
        if (switched) {
            WriteFileContinueCommand writeFileContinueCommand = current;
            return writeFileContinueCommand != null ? writeFileContinueCommand.executed : false;
        } else {
            return (commands.get(index)).isPending();
        }
    }

@Override
public byte[] nextRequest() {
        byte[] request;

        if (switched) {
            WriteFileContinueCommand writeFileContinueCommand = current;

            if (writeFileContinueCommand != null) {
                request = writeFileContinueCommand.nextRequest();
            } else {
                request = new byte[0];
            }
        } else {
            request = (commands.get(index)).nextRequest();
        }

        return request;
    }

    @Override
    public void onResponse(byte[] data) throws NfcCommandException {
        if (switched) {
            WriteFileContinueCommand writeFileContinueCommand = current;

            Unit unit;
            if (writeFileContinueCommand != null) {
                writeFileContinueCommand.onResponse(data);
                unit = Unit.INSTANCE;
            } else {
                unit = null;
            }

            if (unit == null) {
                return;
            }

            switched = false;
        } else {
            (commands.get(index)).onResponse(data);
            // Advancing only on completion, and never past the last command, lets isComplete end
            // on the no-op once all chunks are written.
            if ((commands.get(index)).isComplete() && index != commands.size() - 1)
                index++;
        }
    }

@Override
public void reset() {
        if (!switched) {
            (commands.get(index)).reset();
        }
    }
}
