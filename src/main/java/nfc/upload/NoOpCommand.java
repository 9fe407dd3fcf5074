/*
 * Ends a sequence: its first request is empty, runs the callback and marks it complete, and it
 * never waits for a response.
 */
package nfc.upload;

import command.Command;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NoOpCommand implements Command {

public boolean executed;

public final Function0<Unit> callback;

{
        // The shared UnitCallback does nothing, so a request changes only executed.
        callback = UnitCallback.INSTANCE;
    }

// The argument is not used.
public NoOpCommand(int i) {
    }

@Override
public boolean isComplete() {
        return this.executed;
    }

@Override
public boolean isPending() {
        return false;
    }

@Override
public byte[] nextRequest() {
        this.executed = true;
        this.callback.invoke();
        return new byte[0];
    }

@Override
public void onResponse(byte[] data) {
    }

@Override
public void reset() {
    }
}
