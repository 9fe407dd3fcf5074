/*
 * Builds the settings menus for one device from small action objects that hold this factory and
 * call back into its listener. createSettingsMenu lays out three pages through a PageBuilder. Some
 * slots are PagedMenuItems that switch between two children on the device's pending changes or on
 * the listener's demand count, reading that state on every call. Upgrade items take one of two
 * forms depending on whether the device's settings require NFC, and storage permissions depend on
 * the Android SDK level.
 */
package app.settings;

import android.Manifest;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Build;
import app.dialog.MenuOption;
import app.dialog.NfcDialog;
import app.dialog.NfcDialogOption;
import app.firmware2.MainActivityViewModel;
import app.firmware2.SettingsListener;
import app.mailrequest.Device;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.dorbezo.acmc.R;

public final class SettingsMenuFactory {
    /**
     * Typed as SettingsListener though the constructor receives the view model; every action class
     * reaches it as factory.listener.
     */
    public final SettingsListener listener;
    /**
     * Used for string resources, the NFC dialog and the NFC adapter lookup.
     */
    public final Context context;

    public SettingsMenuFactory(Context context, MainActivityViewModel listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Slot that shows the access item while the listener reports zero demands for the device and
     * the queue item otherwise; onAccess runs for the access item.
     */
    public PagedMenuItem createAccessMenu(Device request, Function0<Unit> onAccess) {
        final var menu = new PagedMenuItem(new RequestStatusProvider(this, request));

        // Key 0 matches RequestStatusProvider's answer for a zero demand count.
        menu.items.put(
                0,
                new ActionMenuItem(
                        context.getString(R.string.top_title_access),
                        onAccess,
                        false,
                        false,
                        null,
                        null,
                        null,
                        124
                )
        );
        // Building this SimpleMenuItem already invokes RequestQueueTitle once, so getDemandCount
        // is called at construction as well as each time the name is read.
        menu.items.put(
                1,
                new SimpleMenuItem(new RequestQueueTitle(this, request), new ResetAction(this))
        );

        return menu;
    }

    /**
     * While the device has pending changes the slot shows the apply item wired to ReloadAction;
     * with none it shows the more item, which opens templates.
     */
    public PagedMenuItem createApplyMenu(Device request) {
        final var menu = new PagedMenuItem(new RequestPendingState(request));

        menu.items.put(
                0,
                new ActionMenuItem(
                        context.getString(R.string.top_title_apply),
                        new ReloadAction(this),
                        true,
                        false,
                        null,
                        null,
                        null,
                        120
                )
        );
        menu.items.put(
                1,
                new ActionMenuItem(
                        context.getString(R.string.top_title_more),
                        new TemplateAltAction(this),
                        false,
                        false,
                        null,
                        null,
                        null,
                        124
                )
        );

        return menu;
    }

    /**
     * Same switch on pending changes as createApplyMenu, but the apply item runs RefreshAction and
     * the other child is a newly built upgrade item.
     */
    public PagedMenuItem createRequestMenu(Device request) {
        final var menu = new PagedMenuItem(new RequestPendingProvider(request));

        menu.items.put(
                0,
                new ActionMenuItem(
                        context.getString(R.string.top_title_apply),
                        new RefreshAction(this),
                        true,
                        false,
                        null,
                        null,
                        null,
                        120
                )
        );
        menu.items.put(
                1,
                createUpgradeItem(request)
        );

        return menu;
    }

    /**
     * Returns state with currentPage 0; page 0 holds settings, access, log and apply, page 1
     * upgrade, template and back, page 2 save, restore, manage templates and an item that moves to
     * page 1.
     */
    public PageState createSettingsMenu(Device request) {
        PageBuilder builder = new PageBuilder();
        {
            final var callback = new OpenSettingsAction(this);
            // The order of addItem calls on each page sets the order of that page's items, since
            // PageBuilder appends.
            builder.addItem(
                    0,
                    new ActionMenuItem(
                            context.getString(R.string.top_title_settings),
                            callback,
                            false,
                            false,
                            null,
                            null,
                            null,
                            124
                    )
            );
        }

        {
            // The access callback is a lambda calling openAccess; the PagedMenuItem around it
            // rereads the demand count on every call.
            builder.addItem(0, createAccessMenu(
                    request,
                    () -> {
                        listener.openAccess();
                        return Unit.INSTANCE;
                    }
            ));
        }

        {
            final Function0<Unit> callback = () -> {
                listener.openLog();
                return Unit.INSTANCE;
            };
            builder.addItem(
                    0,
                    new ActionMenuItem(
                            context.getString(R.string.top_title_log),
                            callback,
                            false,
                            false,
                            null,
                            null,
                            null,
                            124
                    )
            );
        }

        {
            builder.addItem(
                    0,
                    createApplyMenu(request)
            );
        }

        {
            // Each call to createUpgradeItem builds a new item with its own NfcDialog.
            builder.addItem(
                    1,
                    createUpgradeItem(request)
            );
        }

        {
            final var callback = new TemplateAction(this);
            builder.addItem(
                    1,
                    new ActionMenuItem(
                            context.getString(R.string.top_title_template),
                            callback,
                            false,
                            false,
                            null,
                            null,
                            null,
                            124
                    )
            );
        }

        {
            // Back on page 1 goes through listener.back, while the last item on page 2 moves to
            // page 1 through goToPage(1).
            final var callback = new BackAction(this);
            builder.addItem(
                    1,
                    new ActionMenuItem(
                            context.getString(R.string.top_title_back),
                            callback,
                            true,
                            false,
                            null,
                            null,
                            null,
                            120
                    )
            );
        }


        {
            final var callback = new SaveAction(this);
            final String[] permissions;
            // Save asks for write access only below Q; at Q and above the permission array is
            // empty, not null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions = new String[0];
            } else {
                permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
            }

            builder.addItem(
                    2,
                    new ActionMenuItem(
                            context.getString(R.string.top_title_save),
                            callback,
                            false,
                            false,
                            null,
                            permissions,
                            null,
                            92
                    )
            );
        }

        {
            final var callback = new RestoreAction(this);
            final String[] permissions;
            // Restore's boundary differs from save's: at Q itself restore still asks for read
            // access while save asks for nothing.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                permissions = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE };
            } else {
                permissions = new String[0];
            }

            builder.addItem(
                    2,
                    new ActionMenuItem(
                            context.getString(R.string.top_title_restore),
                            callback,
                            false,
                            false,
                            null,
                            permissions,
                            null,
                            92
                    )
            );
        }

        {
            final var callback = new ManageTemplatesAction(this);
            final String[] permissions;
            // Same read-permission rule as restore: read access at Q and below, an empty array
            // above Q.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                permissions = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE };
            } else {
                permissions = new String[0];
            }

            builder.addItem(
                    2,
                    new ActionMenuItem(
                            context.getString(R.string.top_title_manage_templates),
                            callback,
                            false,
                            false,
                            null,
                            permissions,
                            null,
                            92
                    )
            );
        }

        {
            // Uses title_back rather than top_title_back and moves to page index 1 instead of
            // calling back.
            final var callback = new GoToPageOneAction(this);
            builder.addItem(
                    2,
                    new ActionMenuItem(
                            context.getString(R.string.title_back),
                            callback,
                            true,
                            false,
                            null,
                            null,
                            null,
                            120
                    )
            );
        }

        // Pages 0, 1 and 2 are filled, so setCurrentPage accepts 0 through 3 on this state.
        return builder.state;
    }

    /**
     * With NFC the item gets an NFC dialog option and mask 4 and is enabled only when the device
     * has an NFC adapter; otherwise it upgrades over Bluetooth and mask 92 keeps it enabled with
     * no dialogs or empty message.
     */
    public ActionMenuItem createUpgradeItem(Device request) {
        // Each branch assigns all six finals, which the compiler checks before the shared
        // constructor call below.
        final Function0<Unit> callback;
        final String[] permissions;
        final boolean isEnabled;
        final String emptyMessage;
        final MenuOption[] dialogs;
        final int mask;

        // The NFC requirement is read from the device's settings once, when the item is built.
        if (request.getSettings().isNfcRequired()) {
            callback = new NfcUpgradeAction(this);
            // getDefaultAdapter returns null on hardware without NFC, which disables the item.
            isEnabled = NfcAdapter.getDefaultAdapter(context) != null;
            emptyMessage = context.getString(R.string.top_title_upgrade_no_nfc);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
            } else {
                permissions = new String[0];
            }

            // A single NFC dialog option carrying the enable-NFC prompt with yes and no labels.
            dialogs = new MenuOption[] {
                new NfcDialogOption(
                        new NfcDialog(context),
                        R.string.enable_nfc,
                        R.string.title_yes,
                        R.string.title_no
                )
            };
            mask = 4;
        } else {
            callback = new UpgradeAction(this);
            // Unlike the NFC branch, where this value follows the adapter check, it is always
            // false here.
            isEnabled = false;
            emptyMessage = null;
            dialogs = null;

            // Both branches use the same read-permission rule, so only callback, flag, message,
            // dialogs and mask differ between them.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
            } else {
                permissions = new String[0];
            }
            mask = 92;
        }

        return new ActionMenuItem(
                context.getString(R.string.top_title_upgrade),
                callback,
                false,
                isEnabled,
                emptyMessage,
                permissions,
                dialogs,
                mask
        );
    }
}
