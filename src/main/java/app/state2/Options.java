/*
 * State pairing a Device settings object with an enabled flag, both fixed at construction.
 */
package app.state2;

import app.mailrequest.Device;

public final class Options extends AppState { public final Device settings; public final boolean enabled; public Options(Device settings, boolean enabled) { this.settings = settings; this.enabled = enabled; } }
