package app.di2;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import koin.Koin;

import qualifier.Instance;
import qualifier.Qualifier;

import resolver.Resolver;

import runtime.Intrinsics;

public final class Qualifiers {
    /**
     * Shared by every Qualifiers object, so every root resolver uses the same qualifier.
     */
    public static final Qualifier rootQualifier = new Qualifier();
    public final Resolver registry;
    public final HashSet<Instance> instances;

    public Qualifiers(Koin _koin) {
        Intrinsics.checkNotNullParameter(_koin, "_koin");
        this.instances = new HashSet<>();
        Map<String, Resolver> tempRegistry = new ConcurrentHashMap<>();
        this.registry = new Resolver(rootQualifier, _koin);
        // The root resolver's instance is added when the object is built, so the set is not empty
        // once construction ends.
        this.instances.add(this.registry.instance);

        String key = this.registry.key;
        tempRegistry.put(key, this.registry);
    }

}
