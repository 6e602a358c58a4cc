// Replacement for CameraX's MutableConfig (CameraX is not served): a config that options can be
// put into.
package androidx.camera.core.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * CameraX's MutableConfig also declares removeOption, which is absent here.
 */
public interface MutableConfig extends Config {
    /** Puts the value at the lowest priority, OPTIONAL. */
    <ValueT> void insertOption(@NonNull Option<ValueT> option, @Nullable ValueT value);

    /** Puts the value at that priority; a value the option holds at another priority stays. */
    <ValueT> void insertOption(@NonNull Option<ValueT> option, @NonNull OptionPriority priority, @Nullable ValueT value);
}
