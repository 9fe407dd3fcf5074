/*
 * State value holding one MacAddress serial, set once at construction.
 */
package app.state2;

import device.protocol.MacAddress;

public final class SerialRequest extends AppState { public final MacAddress serial; public SerialRequest(MacAddress serial) { this.serial = serial; } }
