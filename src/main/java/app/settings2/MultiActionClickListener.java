/*
 * One click listener type whose kind chooses both the action and how target and extra are cast.
 * Kind 0 opens a date picker, kind 1 runs a device menu item's click task in a coroutine, and any
 * other kind uploads a file through MainActivity's view model. Callers must pair each kind with
 * matching object types, or the casts throw ClassCastException.
 */
package app.settings2;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.view.View;

import java.io.File;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.main_screen.view.MainActivity;

import app.device.ui.DeviceMenuAdapter.DeviceMenuViewHolder;
import app.device.ui.DeviceMenuItemClickTask;
import app.firmware2.MainActivityViewModel;
import app.settings.SettingsMenuItem;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

public final class MultiActionClickListener implements View.OnClickListener {
    private final Object target;
    private final Object extra;
    private final int kind;

    public MultiActionClickListener(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                final View layout = (View)target;
                // Kind 0 expects the layout holding the datetime editors as target and a prepared
                // DatePickerDialog as extra.
                final DatePickerDialog dateDialog = (DatePickerDialog)extra;
                // The date picker only opens while the editors are enabled (fully opaque)
                if (layout.findViewById(R.id.lvDatetimeEditors).getAlpha()==1.0f){
                    dateDialog.show();
                }
                break;
            }
            case 1: {
                DeviceMenuViewHolder holder = (DeviceMenuViewHolder)target;
                SettingsMenuItem menuItem = (SettingsMenuItem)extra;
                // Launches on a new MainScope, which runs on the main dispatcher, with default
                // start, so the task is scheduled at once; the returned Job is not kept.
                BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeviceMenuItemClickTask(holder, menuItem, null));
                break;
            }

            // Any kind other than 0 or 1, e.g. 2 or -1, lands here, so target must be a
            // MainActivity and extra a File.
            default: {
                MainActivity mainActivity = (MainActivity)target;
                File file_ = (File)extra;
                MainActivityViewModel viewModel = mainActivity.getViewModel();
                Uri uri = Uri.fromFile(file_);
                viewModel.uploadFile(false, uri);
            }
        }
    }
}
