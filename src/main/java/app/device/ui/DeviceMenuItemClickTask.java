/*
 * Executes a device menu item as a coroutine. It checks the item's options in order; at the first
 * one not enabled it asks for it and stops. With all options enabled it requests the item's
 * permissions and hands over the action to run afterwards.
 */
package app.device.ui;

import app.dialog.MenuOption;
import app.permission.NoOpStringsCallback;
import app.settings.SettingsMenuItem;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.dorbezo.acmc.main_screen.view.MainActivity;

/**
 * Runs a tapped device menu item: a service it needs that is off is asked for first, then its
 * permissions are requested and the action runs once they are granted.
 */
public final class DeviceMenuItemClickTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final DeviceMenuAdapter.DeviceMenuViewHolder holder;
    public final SettingsMenuItem menuItem;

    public DeviceMenuItemClickTask(DeviceMenuAdapter.DeviceMenuViewHolder holder, SettingsMenuItem menuItem, Continuation<? super DeviceMenuItemClickTask> continuation) {
        super(2, (Continuation) continuation);
        this.holder = holder;
        this.menuItem = menuItem;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Each start gets a fresh task with the same holder and item, as coroutine lambdas need.
        return (Continuation<Unit>) (Continuation) new DeviceMenuItemClickTask(this.holder, this.menuItem, (Continuation) continuation);
    }

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Unit> obj2) {
        return ((DeviceMenuItemClickTask) (Object) create(obj, obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure.
        ResultKt.throwOnFailure(obj);
        // The row's context must be the MainActivity, or the cast throws ClassCastException.
        MainActivity activity = (MainActivity) this.holder.itemView.getContext();
        for (MenuOption option : this.menuItem.getItems()) {
            if (!option.isEnabled()) {
                option.request(activity);
                // Only one option is asked for per tap, and the action does not run; a later tap
                // goes on once that option is enabled.
                return Unit.INSTANCE;
            }
        }
        // The action is passed to the requester, with NoOpStringsCallback.INSTANCE as the third
        // argument, rather than run here.
        activity.permissionRequester.requestPermissions(this.menuItem.getPermissions(), this.menuItem.getAction(), NoOpStringsCallback.INSTANCE);
        return Unit.INSTANCE;
    }
}
