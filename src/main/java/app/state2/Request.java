/*
 * State pairing a requirement, supplied as an NfcRequirement but held as its Requirement type,
 * with a no-argument callback returning Unit.
 */
package app.state2;

import permission.check.NfcRequirement;
import permission.check.Requirement;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class Request extends AppState { public final Requirement source; public final Function0<Unit> callback; public Request(NfcRequirement source, Function0<Unit> callback) { this.source = source; this.callback = callback; } }
