package app.state2;

import permission.check.NfcRequirement;
import permission.check.Requirement;

/**
 * Pairs an NFC requirement with the callback to run once it is handled.
 */
public final class Request extends AppState { public final Requirement source; public final j9.a_2<x8.j_2> callback; public Request(NfcRequirement source, j9.a_2<x8.j_2> callback) { this.source = source; this.callback = callback; } }
