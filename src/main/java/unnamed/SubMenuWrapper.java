/*
 * Adapts a SubMenuModel to Android's SubMenu interface by forwarding each header, icon and item
 * call to the wrapped model through getInnerMenu. Setters return the wrapper itself rather than
 * the model, so chained calls keep going through this adapter.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Wraps {@link SubMenuModel} and adapts it to
 * {@link android.view.SubMenu} interface.
 */
class SubMenuWrapper extends MenuImpl implements SubMenu
{
    SubMenuWrapper(Context context, SubMenuModel subMenu)
    {
        super(context, subMenu);
    }



    /**
     * Casts the inherited wrappedMenu back to SubMenuModel; the constructor hands the model to
     * MenuImpl, and every SubMenu method here relies on this cast.
     */
    public SubMenuModel getInnerMenu()
    {
        return (SubMenuModel) wrappedMenu;
    }



    @Override
    public SubMenu setHeaderTitle(int titleRes)
    {
        getInnerMenu().setHeaderTitle(titleRes);
        return this;
    }



    @Override
    public SubMenu setHeaderTitle(CharSequence title)
    {
        getInnerMenu().setHeaderTitle(title);
        return this;
    }



    @Override
    public SubMenu setHeaderIcon(int iconRes)
    {
        getInnerMenu().setHeaderIcon(iconRes);
        return this;
    }



    @Override
    public SubMenu setHeaderIcon(Drawable icon)
    {
        getInnerMenu().setHeaderIcon(icon);
        return this;
    }



    @Override
    public SubMenu setHeaderView(View view)
    {
        getInnerMenu().setHeaderView(view);
        return this;
    }



    @Override
    public void clearHeader()
    {
        getInnerMenu().clearHeader();
    }



    @Override
    public SubMenu setIcon(int iconRes)
    {
        getInnerMenu().setIcon(iconRes);
        return this;
    }



    @Override
    public SubMenu setIcon(Drawable icon)
    {
        getInnerMenu().setIcon(icon);
        return this;
    }



    @Override
    public MenuItem getItem()
    {
        // Passes the model's item through getMenuItemWrapper from MenuImpl, so callers get a
        // MenuItem instead of the raw model item.
        return getMenuItemWrapper(getInnerMenu().getItem());
    }

}
