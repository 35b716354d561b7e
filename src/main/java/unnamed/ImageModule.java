/*
 * Glide's app-level module hook; applyOptions only defers to the base, leaving Glide's default
 * builder settings unchanged.
 */
package unnamed;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;
import android.content.Context;

public final class ImageModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
    }
}
