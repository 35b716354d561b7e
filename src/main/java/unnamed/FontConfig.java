/*
 * Settings object filled through the nested Builder: each setter stores one value and returns the
 * builder for chaining, and build copies the builder's fields into a new FontConfig through the
 * private constructor.
 */
package unnamed;

import android.content.Context;

public class FontConfig {
    private ImageLoader imageLoader;
    private Context context;
    private int minValue;
    private int toolbarTitleColor;
    private int backIconResId;

    /**
     * Fields are copied here, so changing the builder afterwards does not affect a config already
     * built.
     */
    private FontConfig(Builder builder) {
        imageLoader = builder.imageLoader;
        context = builder.context;
        minValue = builder.minValue;
        toolbarTitleColor = builder.toolbarTitleColor;
        backIconResId = builder.backIconResId;
    }

    public Context getContext() {
        return context;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getToolbarTitleColor() {
        return toolbarTitleColor;
    }

    public int getBackIconResId() {
        return backIconResId;
    }

    /**
     * Fields not set before build keep their defaults of null or 0.
     */
    public static class Builder {
        private ImageLoader imageLoader;
        private Context context;
        private int minValue;
        private int toolbarTitleColor;
        private int backIconResId;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setSource(ImageLoader source) {
            this.imageLoader = source;
            return this;
        }

        public Builder setToolbarTitleColor(int toolbarTitleColor) {
            this.toolbarTitleColor = toolbarTitleColor;
            return this;
        }

        public Builder setBackIconResId(int backIconResId) {
            this.backIconResId = backIconResId;
            return this;
        }

        public FontConfig build() {
            return new FontConfig(this);
        }
    }
}
