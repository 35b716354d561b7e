/*
 * Creates, shows and dismisses a menu popup for a MenuBuilder anchored to a view. The popup is
 * built lazily when first needed, choosing a cascading or a standard implementation by screen
 * size. It is dropped on dismissal, so the next show builds a new one from the current fields.
 * Changes to force-show-icon and callback are pushed into a live popup at once, while anchor and
 * gravity changes take effect at the next build.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MenuPopupHelper {
    private View anchorView;
    private final Context context;
    private MenuPopup popup;
    private MenuPresenter.Callback callback;
    private PopupWindow.OnDismissListener dismissListener;
    private int gravity;
    private final MenuBuilder menu;
    private final boolean overflowOnly;

    private boolean forceShowIcon;

    /**
     * Routes the popup's dismissal into onDismiss2, which clears the cached popup before telling
     * the client's listener.
     */
    private final PopupWindow.OnDismissListener internalDismissListener;

    private final int popupStyleAttr;
    private final int popupStyleRes;

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr) {
        this(context, menu, anchorView, overflowOnly, popupStyleAttr, 0);
    }

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr, int popupStyleRes) {

        // Default gravity until setGravity changes it; the value is copied into each popup as it
        // is built.
        gravity = 8388611;
        internalDismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismiss2();
            }
        };
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
        this.popupStyleAttr = popupStyleAttr;
        this.popupStyleRes = popupStyleRes;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setAnchorView(View anchor) {
        this.anchorView = anchor;
    }

    public void setForceShowIcon(boolean forceShow) {
        this.forceShowIcon = forceShow;
        if (this.popup != null) {
            this.popup.setForceShowIcon(forceShow);
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Unlike tryShow, this treats a missing anchor as an error and throws.
     */
    public void show() {
        if (!tryShow()) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }

    public MenuPopup getPopup() {
        if (this.popup == null) {
            this.popup = createPopup();
        }
        return this.popup;
    }

    /**
     * Returns true without showing again when the popup is already visible, and false only when
     * there is no anchor. Otherwise it shows the popup with no offsets and no title.
     */
    public boolean tryShow() {
        if (isShowing()) {
            return true;
        }
        if (this.anchorView == null) {
            return false;
        }
        showPopup(0, 0, false, false);
        return true;
    }

    /**
     * Shows the popup at the given offsets with the title enabled; showPopup may shift x by the
     * anchor width first.
     */
    public boolean tryShowAt(int x, int y) {
        if (isShowing()) {
            return true;
        }
        if (this.anchorView == null) {
            return false;
        }
        showPopup(x, y, true, true);
        return true;
    }

    /**
     * Compares the smaller display dimension with abc_cascading_menus_min_smallest_width, so
     * rotation does not change the choice; for example, a 1080x1920 display compares 1080. On API
     * 17 and later, getRealSize counts the whole display, including areas covered by system bars.
     */
    private MenuPopup createPopup() {
        MenuPopup menuPopup;
        boolean isXLargeScreen;

        Display display = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
        Point displaySize = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(displaySize);
        } else {
            display.getSize(displaySize);
        }
        int width = Math.min(displaySize.x, displaySize.y);
        if (width >= this.context.getResources().getDimensionPixelSize(AppCompatR.dimen.abc_cascading_menus_min_smallest_width)) {
            isXLargeScreen = true;
        } else {
            isXLargeScreen = false;
        }

        // Wide enough screens get a cascading popup, smaller ones a standard one
        if (isXLargeScreen) {
            menuPopup = new CascadingMenuPopup(this.context, this.anchorView, this.popupStyleAttr, this.popupStyleRes, this.overflowOnly);
        } else {
            menuPopup = new StandardMenuPopup(this.context, this.menu, this.anchorView, this.popupStyleAttr, this.popupStyleRes, this.overflowOnly);
        }
        // Both popup kinds receive the menu and every stored setting here, so a rebuilt popup
        // reflects the latest field values.
        menuPopup.addMenu(this.menu);
        menuPopup.setOnDismissListener(this.internalDismissListener);
        menuPopup.setAnchorView(this.anchorView);
        menuPopup.setCallback(this.callback);
        menuPopup.setForceShowIcon(this.forceShowIcon);
        menuPopup.setGravity(this.gravity);
        return menuPopup;
    }

    private void showPopup(int xOffset, int yOffset, boolean useOffsets, boolean showTitle) {
        MenuPopup menuPopup = getPopup();
        menuPopup.setShowTitle(showTitle);
        if (useOffsets) {
            // When the resolved horizontal gravity bits equal 5 for the anchor's layout direction,
            // x moves left by the anchor width. For example, x of 100 with a 300 px anchor becomes
            // -200.
            if ((GravityHelper.getAbsoluteGravity(this.gravity, ViewHelper.getLayoutDirection(this.anchorView)) & 7) == 5) {
                xOffset -= this.anchorView.getWidth();
            }
            menuPopup.setHorizontalOffset(xOffset);
            menuPopup.setVerticalOffset(yOffset);
            // The epicenter is a square 48 density-scaled units wide around the offsets. At
            // density 2.0 halfSize is 48, so offsets (100, 200) give Rect(52, 152, 148, 248).
            int halfSize = (int) ((48.0f * this.context.getResources().getDisplayMetrics().density) / 2.0f);
            menuPopup.setEpicenterBounds(new Rect(xOffset - halfSize, yOffset - halfSize, xOffset + halfSize, yOffset + halfSize));
        }
        menuPopup.show();
    }

    public void dismiss() {
        if (isShowing()) {
            this.popup.dismiss();
        }
    }

    /**
     * Clearing popup first makes isShowing return false and makes getPopup build a fresh popup
     * next time, before the client's listener runs.
     */
    protected void onDismiss2() {
        this.popup = null;
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }

    public boolean isShowing() {
        return this.popup != null && this.popup.isShowing();
    }

    public void setCallback(MenuPresenter.Callback callback) {
        this.callback = callback;
        if (this.popup != null) {
            this.popup.setCallback(callback);
        }
    }
}
