/*
 * Receives device session callbacks and turns them into view-model UI state. Text and status
 * callbacks both go to handleStatusChange. onStateChanged switches on the demand state: it sets a
 * state directly, launches SessionStateCoroutine or ApplyingCoroutine in the view-model scope, or,
 * for the error state, builds a message from the session's last error. It shares the view model's
 * busy flag with the upload path, so state changes are dropped while an upload holds busy. Every
 * handled state also cancels the view model's timeout timer.
 */
package app.firmware2;

import android.content.Context;
import android.os.CountDownTimer;

import bluetooth.BleScanManager;

import androidx.lifecycle.ViewModelKt;

import app.device.VersionFormat;

import util.ProductTypeUtil;

import java.util.GregorianCalendar;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.mailrequest.AccessEntry;
import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;

import org.dorbezo.acmc.R;
import org.valleria.Transport;

import app.state2.Cleared;
import app.state2.Code;
import app.state2.Dropped;
import app.state2.ErrorInfo;
import app.state2.Idle;
import app.state2.ProgressCount;
import app.state2.Started;
import app.state2.TimerHolder;

public final class ViewModelListener extends DeviceSession.SessionListener {
    public final MainActivityViewModel viewModel;

    public ViewModelListener(MainActivityViewModel mainActivityViewModel) {
        this.viewModel = mainActivityViewModel;
    }

    @Override
    public final void onText(String str) {
        MainActivityViewModel.handleStatusChange(this.viewModel, str);
    }

    @Override
    public final void onStatus(AccessEntry.AccessEntryKey accessEntryKey, String str) {
        Intrinsics.checkNotNullParameter(accessEntryKey, "type");
        Intrinsics.checkNotNullParameter(str, "id");
        // Only the id reaches the view model; the entry type is checked for null and then ignored.
        MainActivityViewModel.handleStatusChange(this.viewModel, str);
    }

    @Override
    public final void onStateChanged(DeviceContext.DemandState demandState, int value) {
        String string;
        Intrinsics.checkNotNullParameter(demandState, "state");
        MainActivityViewModel mainActivityViewModel = this.viewModel;
        // Set while a firmware upload runs and cleared by FileUploaderListener.onComplete or
        // ErrorStateCoroutine. During that time state changes are lost rather than queued, and the
        // timeout timer is left running.
        if (mainActivityViewModel.busy) {
            return;
        }
        // Ordinals 0 to 6 and 11 are handled; any other ordinal returns through the default branch
        // without touching the timer.
        switch (demandState.ordinal()) {
            case 0:
                // Clears stored approvals, resets the shared session and stops BLE scanning before
                // showing Cleared.
                this.viewModel.database.resetApprovals();
                DeviceSession.SessionHolder.INSTANCE.reset();
                BleScanManager.Holder.INSTANCE.stop();
                this.viewModel.uiState.setValue(Cleared.INSTANCE);
                break;
            case 1:
                this.viewModel.uiState.setValue(new Code(value));
                break;
            case 2:
                this.viewModel.uiState.setValue(Dropped.INSTANCE);
                break;
            case 3:
                // The coroutine only starts here, so its state change lands after this method has
                // already cancelled the timer.
                BuildersKt.launch(ViewModelKt.getViewModelScope(mainActivityViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SessionStateCoroutine(mainActivityViewModel, null));
                break;
            case 4:
                // The value is the applying progress; ApplyingCoroutine treats 0 as failure and
                // 100 as completion.
                BuildersKt.launch(ViewModelKt.getViewModelScope(mainActivityViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ApplyingCoroutine(value, mainActivityViewModel, null));
                break;
            case 5:
                // A value of 0 shows Started instead of a zero count.
                if (value == 0) {
                    this.viewModel.uiState.setValue(Started.INSTANCE);
                    break;
                } else {
                    this.viewModel.uiState.setValue(new ProgressCount(value));
                    break;
                }
            case 6:
                this.viewModel.uiState.setValue(Idle.INSTANCE);
                break;
            case 11:
                this.viewModel.database.resetApprovals();
                DeviceSession deviceSession = DeviceSession.SessionHolder.INSTANCE;
                // Approvals are reset first. The message then comes from the session's last error
                // and, for fault code 2, also from the product type of the connected device name.
                int deviceType = DeviceSession.getDeviceType(deviceSession.deviceName);
                Throwable lastError = deviceSession.lastError;
                GregorianCalendar gregorianCalendar = VersionFormat.calendar;
                Context context = this.viewModel.context;
                if (lastError instanceof Transport.Fault) {
                    int code = ((Transport.Fault) lastError).code;
                    // Fault codes: 1 is access denied, 2 a product-specific authorization message,
                    // 5 or 7 connection lost, 8 generic authorization, 10 unsupported operation,
                    // and anything else a transport message with the code.
                    if (1 == code) {
                        string = context.getString(R.string.title_error_access_denied);
                    } else if (2 == code) {
                        // Product ordinals 1 to 4 pick the 550 message, 5 and 8 to 17 and 19 to 21
                        // the upm one, and 6 to 7 the dsp one; 0, 18 and any other ordinal fall
                        // back to the generic authorization message.
                        switch (ProductTypeUtil.ordinal(deviceType)) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                string = context.getString(R.string.title_error_authorization_550_required);
                                break;
                            case 5:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 19:
                            case 20:
                            case 21:
                                string = context.getString(R.string.title_error_authorization_upm_required);
                                break;
                            case 6:
                            case 7:
                                string = context.getString(R.string.title_error_authorization_dsp_required);
                                break;
                            default:
                                string = context.getString(R.string.title_error_authorization_required);
                                break;
                        }
                    } else if (5 == code || 7 == code) {
                        string = context.getString(R.string.title_error_connection_lost);
                    } else if (8 == code) {
                        string = context.getString(R.string.title_error_authorization_required);
                    } else if (10 == code) {
                        string = context.getString(R.string.title_error_unsupported_operation);
                    } else {
                        // For example, code 42 with message timeout gives the transport string
                        // formatted with 42, then a space and timeout; a null message leaves just
                        // the formatted string.
                        string = context.getString(R.string.title_error_transport, Integer.valueOf(code));
                        if (lastError.getMessage() != null) {
                            string = string + " " + lastError.getMessage();
                        }
                    }
                } else if (lastError != null) {
                    // A non-fault error appends its toString to the generic error title; with no
                    // recorded error the title stands alone.
                    string = context.getString(R.string.title_error) + " " + lastError.toString();
                } else {
                    string = context.getString(R.string.title_error);
                }
                Intrinsics.checkNotNullExpressionValue(string, "exception(\n             \u2026nce().fault\n            )");
                this.viewModel.uiState.setValue(new ErrorInfo(string, null));
                break;
            default:
                return;
        }
        // Reached for every handled state, including those that only launch a coroutine; the
        // holder's timer is cancelled and dropped so it cannot fire later.
        TimerHolder timerHolder = this.viewModel.timeout;
        CountDownTimer countDownTimer = timerHolder.timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timerHolder.timer = null;
    }
}
