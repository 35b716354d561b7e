/*
 * Singleton over one private SharedPreferences file holding shape-editor choices: crop shape,
 * shape color, background type and position, and selected shape position. initialize must run
 * first, normally through ShapeConfigManager.initialize; before that, prefs and editor are null
 * and every getter or setter throws. Each setter commits synchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class ShapePreferences {

    private static ShapePreferences instance;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * 0 is Context.MODE_PRIVATE.
     */
    private int prefsMode = 0;

    public Set<String> shapeSet = new HashSet<>();

    public static ShapePreferences getInstance() {
        if (instance == null) {
            instance = new ShapePreferences();
        }
        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
        // The file name is the package name followed by "ObCShape"; for example, "a.b" becomes
        // "a.bObCShape".
        prefs = this.context.getSharedPreferences(context.getApplicationInfo().packageName + "ObCShape", prefsMode);
        editor = prefs.edit();
    }

    public String getCropShapeDrawable() {
        return prefs.getString("crop_shape_drawable", "");
    }

    public void setCropShapeDrawable(String value) {
        editor.putString("crop_shape_drawable", value);
        editor.commit();
    }

    public int getShapeColor() {
        return prefs.getInt("shape_color", 0);
    }

    public void setShapeColor(int value) {
        editor.putInt("shape_color", value);
        editor.commit();
    }

    /**
     * Stored under the key "isTrans"; getBackgroundType defaults to 1. ColorPickerAdapter
     * highlights a cell at bind time only when this value is 2.
     */
    public void setBackgroundType(int value) {
        editor.putInt("isTrans", value);
        editor.commit();
    }

    public int getBackgroundPosition() {
        return prefs.getInt("position", 0);
    }

    public void setBackgroundPosition(int value) {
        editor.putInt("position", value);
        editor.commit();
    }

    public int getBackgroundType() {
        return prefs.getInt("isTrans", 1);
    }

    public void setSelectedShapePosition(int value) {
        editor.putInt("isSelected", value);
        editor.commit();
    }

    /**
     * Returns -1 when no position has been saved.
     */
    public int getSelectedShapePosition() {
        return prefs.getInt("isSelected", -1);
    }
}
