/*
 * Every method but getDemandCount returns nothing, so the menu gets no result back from an action.
 * getDemandCount is the only query, and it takes the device as an argument instead of relying on a
 * current device. All menu navigation and device actions go through this single contract.
 */
package app.firmware2;

import app.mailrequest.Device;

/**
 * What the main screen's device menu (app.settings) asks of its owner. The view model implements
 * it; each action of the menu calls one of these.
 */
public interface SettingsListener {
    /** Back from page 1 to the previous page. */
    void back();

    /** Shows the given menu page. */
    void goToPage(int page);

    /** "More" and "Template": the next menu page. */
    void openTemplates();

    /** Apply: sends the pending changes to the device. */
    void refresh();

    /** Save the device's settings to a file. */
    void save();

    /** Restore the device's settings from a stored file. */
    void restore();

    /** The stored settings files of this device, to delete or share. */
    void manageTemplates();

    /** Firmware upgrade from a stored file. */
    void upgrade();

    void openSettings();

    void openAccess();

    void openLog();

    /** The request queue, shown instead of access while demands are waiting. */
    void reset();

    void showLog();

    void showAbout();

    void showHelp();

    /** Number of waiting demands and confirmable requests of the device. */
    int getDemandCount(Device device);
}
