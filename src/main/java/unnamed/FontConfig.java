package unnamed;

import android.content.Context;

/**
 * Can only be created through Builder, because the constructor is private. The builder's values
 * are copied at build time, so later builder changes do not affect configs already built.
 */
public class FontConfig {
    private ImageLoader fontSource;
    private Context context;
    private int minValue;
    private int maxValue;
    private int defaultValue;

    private FontConfig(Builder builder) {
        fontSource = builder.fontSource;
        context = builder.context;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        defaultValue = builder.defaultValue;
    }

    public Context getContext() {
        return context;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public static class Builder {
        private ImageLoader fontSource;
        private Context context;
        /**
         * No setter assigns minValue, so it stays at the int default of 0.
         */
        private int minValue;
        private int maxValue;
        private int defaultValue;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setSource(ImageLoader source) {
            this.fontSource = source;
            return this;
        }

        public Builder setMaxValue(int maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public Builder setDefaultValue(int defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        /**
         * Each call returns a new config holding the builder's current values.
         */
        public FontConfig build() {
            return new FontConfig(this);
        }
    }
}
