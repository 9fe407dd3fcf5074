/*
 * Declares a single method, a, through which implementers supply a Koin Scope.
 */
package cc;

import org.koin.core.scope.Scope;

public interface a_2 {
    Scope a();
}
