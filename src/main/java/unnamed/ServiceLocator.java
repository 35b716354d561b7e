package unnamed;

import com.bumptech.glide.Glide;
import android.content.Context;

public final class ServiceLocator {

    /**
     * The cast throws ClassCastException if Glide returns a manager of another type.
     */
    public static ImageRequestManager locate(Context context) {
        return (ImageRequestManager) Glide.with(context);
    }
}
