// Replacement for CameraX's Config (CameraX is not served): a set of options, each holding a value
// per priority.
package androidx.camera.core.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

public interface Config {
    boolean containsOption(@NonNull Option<?> id);

    /** The value of the option's highest priority; throws IllegalArgumentException when absent. */
    @Nullable
    <ValueT> ValueT retrieveOption(@NonNull Option<ValueT> id);

    @Nullable
    <ValueT> ValueT retrieveOption(@NonNull Option<ValueT> id, @Nullable ValueT valueIfMissing);

    /** The value held at that priority; throws IllegalArgumentException when absent. */
    @Nullable
    <ValueT> ValueT retrieveOptionWithPriority(@NonNull Option<ValueT> id, @NonNull OptionPriority priority);

    /** The highest priority the option holds; throws IllegalArgumentException when absent. */
    @NonNull
    OptionPriority getOptionPriority(@NonNull Option<?> opt);

    /** Calls the matcher for each option whose id starts with the search string, in id order, while it returns true. */
    void findOptions(@NonNull String idSearchString, @NonNull OptionMatcher matcher);

    @NonNull
    Set<Option<?>> listOptions();

    @NonNull
    Set<OptionPriority> getPriorities(@NonNull Option<?> option);

    /** Option priorities, highest first. */
    enum OptionPriority {
        ALWAYS_OVERRIDE,
        HIGH_PRIORITY_REQUIRED,
        REQUIRED,
        OPTIONAL
    }

    interface OptionMatcher {
        /** Returns whether the search goes on. */
        boolean onOptionMatched(@NonNull Option<?> option);
    }

    /** An option's key, known by its id. */
    final class Option<T> {
        private final String id;

        private Option(String id) {
            this.id = id;
        }

        @NonNull
        public static <T> Option<T> create(@NonNull String id, @NonNull Class<?> valueClass) {
            return create(id, valueClass, null);
        }

        /**
         * The value class and token are dropped here, and equality is by id alone. CameraX's
         * Option keeps and compares all three and offers getValueClass and getToken.
         */
        @NonNull
        public static <T> Option<T> create(@NonNull String id, @NonNull Class<?> valueClass, @Nullable Object token) {
            return new Option<>(id);
        }

        @NonNull
        public String getId() {
            return id;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Option && id.equals(((Option<?>) other).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
