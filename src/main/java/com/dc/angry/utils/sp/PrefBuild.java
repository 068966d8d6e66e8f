package com.dc.angry.utils.sp;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

/**
 * Reads and writes one preferences file; the value's class picks how it is stored (see
 * PreferManager).
 */
public class PrefBuild<T> {

    /**
     * Null until ref is called. get, set and remove pass it on as it stands.
     */
    private RxSharedPreferences ref;

    /**
     * T is not used by get, set or remove; each takes its own V from the value passed.
     */
    public static <T> PrefBuild<T> create() {
        return new PrefBuild<>();
    }

    public PrefBuild<T> ref(RxSharedPreferences ref) {
        this.ref = ref;
        return this;
    }

    public <V> V get(String key, V defaultValue) {
        return PreferManager.getValue(ref, key, defaultValue);
    }

    public <V> void set(String key, V value) {
        PreferManager.setValue(ref, key, value);
    }

    public <V> void remove(String key, V value) {
        PreferManager.removeKey(ref, key, value);
    }
}
