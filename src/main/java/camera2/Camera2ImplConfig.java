package camera2;

import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import java.util.Set;

import w.a0_2;

import z.h2_2;
import z.i2_2;
import z.n2_2;
import z.s2_2;
import z.t2_2;
import z.x0_2;

/**
 * Read-only configuration of Camera2 capture request options, backed by a {@link x0_2}.
 */
public class Camera2ImplConfig implements t2_2 {
    // Option Declarations:
    // *********************************************************************************************

    public static final String CAPTURE_REQUEST_OPTION =
            "camera2.captureRequest.option.";

    /** The base configuration. */
    private final x0_2 config;

    /**
     * The config is kept as given. Every read below passes this object to an s2_2 helper instead
     * of reading the field directly.
     */
    public Camera2ImplConfig(x0_2 config) {
        this.config = config;
    }

    @Override
    public void G(String prefix, x0_2.b_2 matcher) {
        s2_2.b(this, prefix, matcher);
    }

    @Override
    public Set J(x0_2.a_2 option) {
        return s2_2.d(this, option);
    }

    @Override
    public Object M(x0_2.a_2 option, x0_2.c_2 optionPriority) {
        return s2_2.h(this, option, optionPriority);
    }

    @Override
    public Set a() {
        return s2_2.e(this);
    }

    @Override
    public boolean b(x0_2.a_2 option) {
        return s2_2.a(this, option);
    }

    @Override
    public Object c(x0_2.a_2 option, Object defaultValue) {
        return s2_2.g(this, option, defaultValue);
    }

    @Override
    public Object d(x0_2.a_2 option) {
        return s2_2.f(this, option);
    }

    @Override
    public x0_2 k() {
        return config;
    }

    @Override
    public x0_2.c_2 n(x0_2.a_2 option) {
        return s2_2.c(this, option);
    }

    /**
     * Builder for {@link Camera2ImplConfig}.
     */
    public static final class Builder implements
            a0_2<Camera2ImplConfig> {
        /**
         * Created once per builder. fromConfig fills it through a(), and addCaptureRequestOption
         * writes to the same object.
         */
        private final i2_2 options = i2_2.W();

        /**
         * Generates a Builder holding the capture request options of another config.
         */
        @NonNull
        public static Builder fromConfig(@NonNull x0_2 config) {
            final Builder builder = new Builder();

            config.G(CAPTURE_REQUEST_OPTION, (option) -> {
                // The option's priority is copied along with its value, so the source config's
                // priority carries over to the new builder.
                builder.a().C(option, config.n(option), config.d(option));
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
            x0_2.a_2 newOption =
                    q.b_2.S(key);
            options.L(newOption, value);
            return this;
        }

        @Override
        @NonNull
        public h2_2 a() {
            // This returns the builder's own options object rather than a copy, so later
            // addCaptureRequestOption calls show through it.
            return options;
        }

        @NonNull
        public Camera2ImplConfig build() {
            return new Camera2ImplConfig(n2_2.U(options));
        }
    }
}
