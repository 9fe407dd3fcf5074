/*
 * Turns an applying-progress value from the device session into UI state and, once progress
 * reaches 100, cleans up stored approvals. ViewModelListener launches one instance per progress
 * report in the view-model scope. create and invoke follow the Kotlin suspend-lambda protocol:
 * they build a fresh copy that runs invokeSuspend once. The body has no suspension points, so it
 * reads the view model's database and writes uiState in a single pass on the scope's dispatcher.
 */
package app.firmware2;

import android.database.Cursor;

import app.reader.DeviceConfig;

import util.AccessProfileHelper;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.mailrequest.Device;
import app.mailrequest.DeviceSession;

import app.state2.Count;
import app.state2.Failed;
import app.state2.Stopped;

@DebugMetadata(c = "org.dorbezo.acmc.main_screen.viewmodel.MainActivityViewModelImpl$onApplying$1", f = "MainActivityViewModelImpl.kt", l = {}, m = "invokeSuspend")
public final class ApplyingCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // 0 marks failure and 100 marks completion; any other value only updates the shown count.
    public final int progress;
    public final MainActivityViewModel viewModel;

    public ApplyingCoroutine(int progress, MainActivityViewModel mainActivityViewModel, Continuation<? super ApplyingCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.progress = progress;
        this.viewModel = mainActivityViewModel;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Each launch gets its own copy carrying the same progress and view model, as the
        // suspend-lambda contract requires.
        return (Continuation<Unit>) (Continuation) new ApplyingCoroutine(this.progress, this.viewModel, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ApplyingCoroutine) (Object) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure instead of running the body.
        ResultKt.throwOnFailure(obj);
        if (this.progress == 0) {
            this.viewModel.uiState.setValue(Failed.INSTANCE);
        } else {
            this.viewModel.uiState.setValue(new Count(this.progress));
            if (this.progress == 100) {
                // Selects approvals whose PIU_STATUS is 1; each row is deleted by its PIU and
                // REQUEST_ID before the table-wide reset below.
                Cursor query = this.viewModel.database.readableDb().query("APPROOVS", null, "PIU_STATUS= 1", null, null, null, null);
                try {
                    if (query.moveToFirst()) {
                        do {
                            String requestId = query.getString(query.getColumnIndex("REQUEST_ID"));
                            this.viewModel.database.deleteApproval(query.getString(query.getColumnIndex("PIU")), requestId);
                        } while (query.moveToNext());
                    }
                } catch (Throwable th) {
                    // On failure the cursor is still closed, and any close error is kept as
                    // suppressed so the original exception is what propagates.
                    if (query != null) {
                        try {
                            query.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
                query.close();
                // Runs only after every matching row has been deleted and the cursor closed.
                this.viewModel.database.resetApprovals();
                DeviceSession deviceSession = DeviceSession.SessionHolder.INSTANCE;
                Device device = deviceSession.connection;
                if (device != null && device.getSettings().isEnabled()) {
                    // Every sector must hold at least two block arrays, since blocks[1] is read
                    // without a length check.
                    DeviceConfig.Sector[] sectorArr = ((DeviceConfig) AccessProfileHelper.getConfig(device)).sectors;
                    boolean hasData = false;
                    // The loop does not stop early; hasData ends true if any sector's second block
                    // is non-empty. For example, lengths 0, 0 and 16 give true, so Stopped
                    // replaces the Count(100) set above.
                    for (DeviceConfig.Sector sector : sectorArr) {
                        byte[][] blocks = sector.blocks;
                        if (blocks[1].length > 0) {
                            hasData = true;
                        }
                    }
                    if (hasData) {
                        this.viewModel.uiState.setValue(Stopped.INSTANCE);
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
