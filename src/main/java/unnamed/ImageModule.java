package unnamed;

import android.content.Context;

/**
 * Adds no settings of its own; only the base options are applied.
 */
public final class ImageModule extends ModuleBase {

    @Override
    public void applyOptions(Context context, ConfigBuilder builder) {
        super.applyOptions(context, builder);
    }
}
