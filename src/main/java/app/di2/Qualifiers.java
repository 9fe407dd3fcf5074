/*
 * Builds the root Koin scope for a given Koin instance and keeps it, together with a set holding
 * its qualifier, in public fields.
 */
package app.di2;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

import org.koin.core.Koin;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.registry.ScopeRegistry;
import org.koin.core.scope.Scope;

public final class Qualifiers {
    public static final Qualifier rootQualifier = ScopeRegistry.Companion.getRootScopeQualifier();
    public final Scope registry;
    public final HashSet<Qualifier> instances;

    public Qualifiers(Koin _koin) {
        Intrinsics.checkNotNullParameter(_koin, "_koin");
        this.instances = new HashSet<>();
        Map<String, Scope> tempRegistry = new ConcurrentHashMap<>();
        // The root qualifier serves as both the scope's qualifier and its id, and true marks the
        // scope as the root.
        this.registry = new Scope(rootQualifier, rootQualifier.getValue(), true, _koin);
        this.instances.add(this.registry.getScopeQualifier());

        String key = this.registry.getId();
        tempRegistry.put(key, this.registry);
    }

}
