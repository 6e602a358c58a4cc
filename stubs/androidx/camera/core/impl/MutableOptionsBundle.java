// Replacement for CameraX's MutableOptionsBundle (CameraX is not served): an options bundle that
// options can be put into.
package androidx.camera.core.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

public final class MutableOptionsBundle extends OptionsBundle implements MutableConfig {
    private MutableOptionsBundle(TreeMap<Option<?>, Map<OptionPriority, Object>> options) {
        super(options);
    }

    @NonNull
    public static MutableOptionsBundle create() {
        return new MutableOptionsBundle(newOptions());
    }

    @Override
    public <ValueT> void insertOption(@NonNull Option<ValueT> option, @Nullable ValueT value) {
        insertOption(option, OptionPriority.OPTIONAL, value);
    }

    /**
     * No conflict check here; CameraX's throws for a different value put at REQUIRED over
     * REQUIRED.
     */
    @Override
    public <ValueT> void insertOption(@NonNull Option<ValueT> option, @NonNull OptionPriority priority, @Nullable ValueT value) {
        options.computeIfAbsent(option, o -> new EnumMap<>(OptionPriority.class)).put(priority, value);
    }
}
