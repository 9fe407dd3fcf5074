/*
 * Dispatches clicks from several dialogs by kind, using a target and source captured at creation,
 * with i as the clicked item index. Kinds 0 and 1 publish or share a file. Kinds 2 and 3 give the
 * i-th file of a list to a restore or firmware callback. Kind 4 and above write bytes of the
 * setting's sector card, refresh the settings adapter and dismiss the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.net.Uri;

import app.device.DeviceSettingsActivity;
import util.ProductTypeUtil;
import app.mifare.settings.AccessBitSetting;
import app.mifare.settings.CommunicationModeSetting;
import app.reader.DeviceConfig;
import app.state2.ContentUri;

import java.io.File;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class MultiChoiceClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    /**
     * A second captured value whose type depends on kind: a Uri, a File, a List of File, or a
     * settings callback.
     */
    public final Object source;

    /**
     * The object acted on. Each kind casts it to its own type, so a mismatch throws
     * ClassCastException.
     */
    public final Object target;

    public MultiChoiceClickListener(Object target, int kind, Object source) {
        this.kind = kind;
        this.target = target;
        this.source = source;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        Object source = this.source;
        Object target = this.target;
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) target;
                Uri fileUri = (Uri) source;
                int flags = MainActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(fileUri, "$fileUri");
                activity.getViewModel().uiState.setValue(new ContentUri(fileUri));
                return;
            case 1:
                FileDialogHolder fileDialogHolder = (FileDialogHolder) target;
                File file = (File) source;
                Intrinsics.checkNotNullParameter(fileDialogHolder, "this$0");
                Intrinsics.checkNotNullParameter(file, "$file");
                fileDialogHolder.callback.onFileShared(file);
                return;
            case 2:
                RestoreDialogBuilder restoreDialogBuilder = (RestoreDialogBuilder) target;
                List<? extends File> files = (List) source;
                Intrinsics.checkNotNullParameter(restoreDialogBuilder, "this$0");
                Intrinsics.checkNotNullParameter(files, "$files");
                // i is the row index. It must follow the order in which the files were listed, or
                // another file is chosen, and an index past the end throws
                // IndexOutOfBoundsException.
                File file2 = files.get(i);
                restoreDialogBuilder.callback.onFileSelected(file2);
                return;
            case 3:
                FirmwareUpgradeDialogBuilder firmwareUpgradeDialogBuilder = (FirmwareUpgradeDialogBuilder) target;
                List<? extends File> files2 = (List) source;
                Intrinsics.checkNotNullParameter(firmwareUpgradeDialogBuilder, "this$0");
                Intrinsics.checkNotNullParameter(files2, "$files");
                File file3 = files2.get(i);
                firmwareUpgradeDialogBuilder.callback.onFileSelected(file3);
                return;
            case 4:
                CommunicationModeSetting setting = (CommunicationModeSetting) target;
                DeviceSettingsActivity.DataChangeCallback callback = (DeviceSettingsActivity.DataChangeCallback) source;
                int[] modes = setting.modes;
                // The row index is mapped to a mode code through setting.modes. For example, with
                // modes {5, 7}, tapping the second row yields 7, which is then converted to a
                // security level.
                int mode = modes[i];
                DeviceConfig.Sector sector = (DeviceConfig.Sector) setting.card;
                sector.getClass();
                int securityLevel = ProductTypeUtil.toSecurityLevel(mode);
                byte[][] blocks = sector.blocks;
                // Levels 0, 1 and 2 are written to byte 9 of block 1. Any other level leaves that
                // byte as it was.
                if (securityLevel != 0) {
                    if (securityLevel == 1) {
                        blocks[1][9] = 1;
                    } else if (securityLevel == 2) {
                        blocks[1][9] = 2;
                    }
                } else {
                    blocks[1][9] = 0;
                }
                ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
                dialogInterface.dismiss();
                return;
            default:
                AccessBitSetting accessBitSetting = (AccessBitSetting) target;
                DeviceSettingsActivity.DataChangeCallback callback2 = (DeviceSettingsActivity.DataChangeCallback) source;
                int accessMode = accessBitSetting.modes[i];
                byte[][] sectorBlocks = ((DeviceConfig.Sector) accessBitSetting.card).blocks;
                // Mode 1 clears bit 2 of block 1, byte 1; any other mode sets it.
                if (accessMode == 1) {
                    // 251 is 0xFB, which has every bit except bit 2; for example, 0x0F becomes
                    // 0x0B.
                    sectorBlocks[1][1] = (byte) (sectorBlocks[1][1] & ((byte) 251));
                } else {
                    // OR with 4 sets bit 2; for example, 0x0B becomes 0x0F, and a byte that
                    // already has the bit stays the same.
                    sectorBlocks[1][1] = (byte) (((byte) 4) | sectorBlocks[1][1]);
                }
                ((DeviceSettingsActivity.PropertyAdapter) callback2).refresh();
                dialogInterface.dismiss();
                return;
        }
    }
}
