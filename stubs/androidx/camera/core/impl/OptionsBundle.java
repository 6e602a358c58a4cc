// Replacement for CameraX's OptionsBundle (CameraX is not served): a config kept as a map from
// option, in id order, to its values by priority.
package androidx.camera.core.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OptionsBundle implements Config {
    protected final TreeMap<Option<?>, Map<OptionPriority, Object>> options;

    OptionsBundle(TreeMap<Option<?>, Map<OptionPriority, Object>> options) {
        this.options = options;
    }

    /** An empty option map, in id order. */
    static TreeMap<Option<?>, Map<OptionPriority, Object>> newOptions() {
        return new TreeMap<>((a, b) -> a.getId().compareTo(b.getId()));
    }

    private static TreeMap<Option<?>, Map<OptionPriority, Object>> copy(Config config) {
        TreeMap<Option<?>, Map<OptionPriority, Object>> copy = newOptions();
        for (Option<?> option : config.listOptions()) {
            Map<OptionPriority, Object> values = new EnumMap<>(OptionPriority.class);
            for (OptionPriority priority : config.getPriorities(option)) {
                values.put(priority, config.retrieveOptionWithPriority(option, priority));
            }
            copy.put(option, values);
        }
        return copy;
    }

    /** An immutable copy of the config. */
    @NonNull
    public static OptionsBundle from(@NonNull Config config) {
        // This always copies. CameraX's hands back a plain OptionsBundle unchanged.
        return new OptionsBundle(copy(config));
    }

    private Map<OptionPriority, Object> values(Option<?> id) {
        Map<OptionPriority, Object> values = options.get(id);
        if (values == null) throw new IllegalArgumentException("Option does not exist: " + id);
        return values;
    }

    @Override
    public boolean containsOption(@NonNull Option<?> id) {
        return options.containsKey(id);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <ValueT> ValueT retrieveOption(@NonNull Option<ValueT> id) {
        return (ValueT) values(id).get(getOptionPriority(id));
    }

    @Override
    @Nullable
    public <ValueT> ValueT retrieveOption(@NonNull Option<ValueT> id, @Nullable ValueT valueIfMissing) {
        return containsOption(id) ? retrieveOption(id) : valueIfMissing;
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <ValueT> ValueT retrieveOptionWithPriority(@NonNull Option<ValueT> id, @NonNull OptionPriority priority) {
        Map<OptionPriority, Object> values = values(id);
        if (!values.containsKey(priority)) throw new IllegalArgumentException("Option does not exist: " + id + " with priority " + priority);
        return (ValueT) values.get(priority);
    }

    @Override
    @NonNull
    public OptionPriority getOptionPriority(@NonNull Option<?> opt) {
        return Collections.min(values(opt).keySet());
    }

    @Override
    public void findOptions(@NonNull String idSearchString, @NonNull OptionMatcher matcher) {
        for (Option<?> option : options.tailMap(Option.create(idSearchString, Void.class)).keySet()) {
            if (!option.getId().startsWith(idSearchString) || !matcher.onOptionMatched(option)) break;
        }
    }

    @Override
    @NonNull
    public Set<Option<?>> listOptions() {
        // A snapshot of the keys, where CameraX's wraps the live key set.
        return Collections.unmodifiableSet(new LinkedHashSet<>(options.keySet()));
    }

    @Override
    @NonNull
    public Set<OptionPriority> getPriorities(@NonNull Option<?> option) {
        Map<OptionPriority, Object> values = options.get(option);
        return values == null ? Collections.emptySet() : Collections.unmodifiableSet(values.keySet());
    }
}
