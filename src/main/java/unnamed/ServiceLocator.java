package unnamed;

import android.content.Context;

public final class ServiceLocator {

    /**
     * The cast throws ClassCastException if ImageEngine returns a manager of another type.
     */
    public static ImageRequestManager locate(Context context) {
        return (ImageRequestManager) ImageEngine.getRequestManager(context);
    }
}
