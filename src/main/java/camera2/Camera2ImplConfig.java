package camera2;

import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import java.util.Set;

import androidx.camera.core.ExtendableBuilder;

import androidx.camera.core.impl.MutableConfig;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.ReadableConfig;
import androidx.camera.core.impl.Config;

/**
 * Read-only configuration of Camera2 capture request options, backed by a {@link Config}.
 */
public class Camera2ImplConfig implements ReadableConfig {
    // Option Declarations:
    // *********************************************************************************************

    public static final String CAPTURE_REQUEST_OPTION =
            "camera2.captureRequest.option.";

    /**
     * Creates the option for a capture request key: its id is the prefix and the key's name, and
     * the key is its token.
     */
    @NonNull
    public static Config.Option<Object> createCaptureRequestOption(@NonNull CaptureRequest.Key<?> key) {
        return Config.Option.create(CAPTURE_REQUEST_OPTION + key.getName(), Object.class, key);
    }

    /** The base configuration. */
    private final Config config;

    /**
     * The config is kept as given. Every read below passes this object to a ReadableConfig default method instead
     * of reading the field directly.
     */
    public Camera2ImplConfig(Config config) {
        this.config = config;
    }

    @Override
    public void findOptions(String prefix, Config.OptionMatcher matcher) {
        ReadableConfig.super.findOptions(prefix, matcher);
    }

    @Override
    public Set getPriorities(Config.Option option) {
        return ReadableConfig.super.getPriorities(option);
    }

    @Override
    public Object retrieveOptionWithPriority(Config.Option option, Config.OptionPriority optionPriority) {
        return ReadableConfig.super.retrieveOptionWithPriority(option, optionPriority);
    }

    @Override
    public Set listOptions() {
        return ReadableConfig.super.listOptions();
    }

    @Override
    public boolean containsOption(Config.Option option) {
        return ReadableConfig.super.containsOption(option);
    }

    @Override
    public Object retrieveOption(Config.Option option, Object defaultValue) {
        return ReadableConfig.super.retrieveOption(option, defaultValue);
    }

    @Override
    public Object retrieveOption(Config.Option option) {
        return ReadableConfig.super.retrieveOption(option);
    }

    @Override
    public Config getConfig() {
        return config;
    }

    @Override
    public Config.OptionPriority getOptionPriority(Config.Option option) {
        return ReadableConfig.super.getOptionPriority(option);
    }

    /**
     * Builder for {@link Camera2ImplConfig}.
     */
    public static final class Builder implements
            ExtendableBuilder<Camera2ImplConfig> {
        /**
         * Created once per builder. fromConfig fills it through getMutableConfig(), and addCaptureRequestOption
         * writes to the same object.
         */
        private final MutableOptionsBundle options = MutableOptionsBundle.create();

        /**
         * Generates a Builder holding the capture request options of another config.
         */
        @NonNull
        public static Builder fromConfig(@NonNull Config config) {
            final Builder builder = new Builder();

            config.findOptions(CAPTURE_REQUEST_OPTION, (option) -> {
                // The option's priority is copied along with its value, so the source config's
                // priority carries over to the new builder.
                builder.getMutableConfig().insertOption((Config.Option) option, config.getOptionPriority(option), config.retrieveOption(option));
                return true;
            });

            return builder;
        }

        /**
         * Sets the value of a capture request option.
         *
         * @param key      The capture request key.
         * @param value    The value for the key.
         * @param <ValueT> The value type of the value being set.
         */
        @NonNull
        public <ValueT> Builder addCaptureRequestOption(
                @NonNull CaptureRequest.Key<ValueT> key,
                @NonNull ValueT value) {
            Config.Option newOption =
                    createCaptureRequestOption(key);
            options.insertOption(newOption, value);
            return this;
        }

        @Override
        @NonNull
        public MutableConfig getMutableConfig() {
            // This returns the builder's own options object rather than a copy, so later
            // addCaptureRequestOption calls show through it.
            return options;
        }

        @NonNull
        public Camera2ImplConfig build() {
            return new Camera2ImplConfig(OptionsBundle.from(options));
        }
    }
}
