package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.ui.obgallarylib.activity.PhotoPickerActivity;

/**
 * Opens the app's own photo picker (PhotoPickerActivity) for a result. The font config goes to
 * ThemeConfig, where the picker's screen reads it back; with(activity) starts a builder whose
 * setRequestCode launches the picker with the collected extras.
 */
public class ImagePickerConfig {

    public static void setFontConfig(FontConfig config) {
        ThemeConfig.setFontConfig(config);
    }

    public static FontConfig getFontConfig() {
        return ThemeConfig.getFontConfig();
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private int minCount = -1;
        private int maxCount = 1;
        private int rowCount = 4;
        private int mode = 1;
        private TemplateJson template;
        private int reEditId = -1;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** The fewest photos to pick; -1 means no minimum. */
        public Builder setLimit(int minCount) {
            this.minCount = minCount;
            return this;
        }

        public Builder setImageCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setColumnCount(int rowCount) {
            this.rowCount = rowCount;
            return this;
        }

        public Builder setSelectionMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setTemplate(TemplateJson template) {
            this.template = template;
            return this;
        }

        public Builder setReEditId(int reEditId) {
            this.reEditId = reEditId;
            return this;
        }

        /** Starts the picker; its result comes back to the activity under requestCode. */
        public void setRequestCode(int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra("PARAM_MODE", mode);
            intent.putExtra("PARAM_MIN_COUNT", minCount);
            intent.putExtra("PARAM_MAX_COUNT", maxCount);
            intent.putExtra("PARAM_ROW_COUNT", rowCount);
            intent.putExtra("selected_json_obj", template);
            intent.putExtra("re_edit_id", reEditId);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
