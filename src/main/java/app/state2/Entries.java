/*
 * State holding a list of settings menu items, kept as the given list without copying.
 */
package app.state2;

import app.settings.SettingsMenuItem;

import java.util.List;

public final class Entries extends AppState { public final List<SettingsMenuItem> entries; public Entries(List<? extends SettingsMenuItem> entries) { this.entries = (List<SettingsMenuItem>) entries; } }
