package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

/**
 * Static factories that wrap the given models in the platform Menu, SubMenu and MenuItem types.
 */
public final class MenuFactory {

    public static Menu createMenu(Context context, MenuModel model) {
        return new MenuImpl(context, model);
    }

    public static SubMenu createSubMenu(Context context, SubMenuModel model) {
        return new SubMenuWrapper(context, model);
    }

    public static MenuItem createMenuItem(Context context, MenuItemModel model) {
        // We currently support two different implementations for a MenuItemImpl, we can decide
        // between the two based on the API level of the device
        if (Build.VERSION.SDK_INT >= 16) {
            return new MenuItemImplApi16(context, model);
        } else {
            return new MenuItemImplLegacy(context, model);
        }
    }
}
