/*
 * Posted on NfcState.handler as the field-exit timeout. It reports TIMEOUT through the current
 * listener, then sets cancelled before onCancel, so a second run or a later record call does
 * nothing.
 */
package nfc;

import command.Command;

import org.altalio.command.NfcCommandException;

import updater.FirmwareUpdater;

/**
 * Runs when the reader did not come back within the delay after leaving the field: an upload that
 * is not complete fails with TIMEOUT.
 */
public final class NfcHandler implements Runnable {
    @Override
    public final void run() {
        Command command = FirmwareUpdater.current;
        if (command != null && !command.isComplete() && !NfcState.cancelled) {
            NfcState.listener.onError(NfcCommandException.CommandType.TIMEOUT);
            NfcState.cancelled = true;
            NfcState.listener.onCancel();
        }
    }
}
