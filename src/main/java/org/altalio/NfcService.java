/*
 * Answers card-reader APDUs as an Android host card emulation service, routing each command to one
 * of three handlers kept in the shared NfcState. processCommandApdu classifies a command by its
 * prefix, records and logs it, and swaps NfcState.current only when the type differs from the
 * previous command's; the chosen handler's reply is wrapped into the response. A handler failure
 * reports the error type, sets NfcState.cancelled and returns an empty array. onDeactivated resets
 * the current handler, releases the listener and posts a delayed NfcHandler on a fresh Handler,
 * which onCreate clears again.
 */
package org.altalio;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.Handler;

import apdu.ApduCommands;

import app.util.bytes.ByteArrays;
import app.util.bytes.ByteStrings2;

import handlers.NfcCommandHandler;

import kotlin.NoWhenBranchMatchedException;

import listeners.CommandListener;

import nfc.NfcHandler;
import nfc.NfcState;

import org.altalio.command.NfcCommandException;

import util.ProductTypeUtil;

public final class NfcService extends HostApduService {

    @Override
    public final void onCreate() {
        super.onCreate();

        // Pending work from an earlier deactivation, such as the delayed NfcHandler, is dropped so
        // it cannot run once the service is created again.
        Handler handler = NfcState.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        NfcState.handler = null;
    }

    @Override
    public final void onDeactivated(int reason) {
        NfcState.current.reset();
        // The Handler is stored in NfcState so onCreate can clear it; the NfcHandler runs after
        // 4000 ms unless that happens first.
        NfcState.handler = new Handler();
        NfcState.listener.release();
        Handler handler = NfcState.handler;
        if (handler != null) {
            handler.postDelayed(new NfcHandler(), 4000L);
        }
    }

    @Override
    public final byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        // 2: authorize, 3: read or write, 1: any other command
        int commandType = ByteArrays.startsWith(commandApdu, ApduCommands.AUTHORIZE_COMMAND)
                ? 2
                : ByteArrays.startsWith(commandApdu, ApduCommands.READ_COMMAND) || ByteArrays.startsWith(commandApdu, ApduCommands.WRITE_COMMAND)
                ? 3
                : 1;
        CommandListener.record(commandType);
        ByteStrings2.logCommand(commandApdu);
        // While a failure has left the session cancelled, each command gets null, which tells the
        // platform that no response is ready now.
        if (NfcState.cancelled)
            return null;

        // The handler is chosen again only when the command type changes, so consecutive reads
        // keep the same handler and its state. Example: authorize (2) then read (3) changes the
        // type, so getCategory(3) picks the handler; a second read keeps it.
        if (NfcState.lastType != commandType) {
            int category = ProductTypeUtil.getCategory(commandType);
            NfcCommandHandler handler;
            if (category == 0) {
                handler = NfcState.defaultHandler;
            } else if (category == 1) {
                handler = NfcState.readHandler;
            } else if (category == 2) {
                handler = NfcState.writeHandler;
            } else {
                // Any category other than 0, 1 or 2 fails here instead of keeping a stale handler.
                throw new NoWhenBranchMatchedException();
            }
            NfcState.current = handler;
        }

        // Stored after selection so the next command is compared against this one.
        NfcState.lastType = commandType;
        try {
            // The command is parsed, handled by the current handler, and the reply is wrapped
            // together with the original command bytes.
            return ApduCommands.wrap(commandApdu, NfcState.current.handle(ApduCommands.parse(commandApdu)));
        } catch (NfcCommandException e) {
            // The error type is reported before the cancel callback, and the empty array becomes
            // the response to this command.
            NfcState.listener.onError(e.type);
            NfcState.cancelled = true;
            NfcState.listener.onCancel();

            return new byte[0];
        }
    }
}
