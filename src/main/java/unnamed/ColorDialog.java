/*
 * Keeps the colour as an HSV triple taken from the start colour: hue in degrees, saturation and
 * brightness as fractions. User slider moves write into that triple, and each change repaints the
 * preview. The views are built lazily: show() calls prepare(), which calls init() if needed, so a
 * caller may go straight to show(). HSVToColor returns an opaque colour, so alpha in the start
 * colour is lost. Cancel closes the dialog without calling the listener.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Colour picker dialog: hue, saturation and brightness sliders over a preview swatch with the hex
 * value. OK reports the colour to the ColorPickedListener as (color, "#RRGGBB").
 */
public class ColorDialog {
    /**
     * Start colour when the caller has none of its own.
     */
    public static final int DEFAULT_COLOR = Color.WHITE;

    public interface ColorPickedListener {
        void onColorPicked(int color, String colorText);
    }

    private final Activity activity;
    /**
     * The single colour state that getColor(), the preview and the OK button all read. Index 0 is
     * hue (0 to 360), 1 is saturation and 2 is brightness (0 to 1).
     */
    private final float[] hsv = new float[3];
    private ColorPickedListener listener;
    private AlertDialog dialog;
    private TextView preview;
    private SeekBar hueBar, saturationBar, valueBar;

    private ColorDialog(Activity activity, int initialColor) {
        this.activity = activity;
        // For example, Color.RED becomes {0, 1, 1}.
        Color.colorToHSV(initialColor, hsv);
    }

    public static ColorDialog newInstance(Activity activity, int initialColor) {
        return new ColorDialog(activity, initialColor);
    }

    public void setColorPickedListener(ColorPickedListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the dialog and its sliders.
     */
    public void init() {
        // 16dp in pixels. On a density-2.0 screen pad is 32, and the preview's minimum height is
        // 128 pixels.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        preview = new TextView(activity);
        preview.setGravity(Gravity.CENTER);
        preview.setMinHeight(pad * 4);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Slider maxima match the HSV units: whole degrees of hue, and hundredths of saturation
        // and brightness.
        hueBar = addBar(root, "Hue", 360);
        saturationBar = addBar(root, "Saturation", 100);
        valueBar = addBar(root, "Brightness", 100);

        dialog = new AlertDialog.Builder(activity)
                .setTitle("Pick a colour")
                .setView(root)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            int color = getColor();
                            listener.onColorPicked(color, toHex(color));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Puts the start colour on the sliders and the preview; call after init().
     */
    public void prepare() {
        if (hueBar == null) {
            init();
        }
        // Converts to slider units, so a saturation of 0.75 becomes progress 75.
        hueBar.setProgress(Math.round(hsv[0]));
        saturationBar.setProgress(Math.round(hsv[1] * 100));
        valueBar.setProgress(Math.round(hsv[2] * 100));
        updatePreview();
    }

    public void show() {
        // A null dialog means init() has not run. Once the dialog exists, later shows keep the
        // slider positions from before.
        if (dialog == null) {
            prepare();
        }
        // Nothing is shown for an Activity that is finishing.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    private SeekBar addBar(LinearLayout root, String label, int max) {
        TextView title = new TextView(activity);
        title.setText(label);
        root.addView(title);
        SeekBar bar = new SeekBar(activity);
        bar.setMax(max);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by prepare() arrives with fromUser false. Skipping it keeps the
                // stored HSV values unrounded until the user moves that slider.
                if (!fromUser) {
                    return;
                }
                // Picks the component by slider identity; the last branch is the brightness bar.
                if (seekBar == hueBar) {
                    hsv[0] = progress;
                } else if (seekBar == saturationBar) {
                    // For example, progress 40 gives a saturation of 0.4.
                    hsv[1] = progress / 100f;
                } else {
                    hsv[2] = progress / 100f;
                }
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    private void updatePreview() {
        int color = getColor();
        preview.setBackgroundColor(color);
        preview.setText(toHex(color));
        // Black text only on light, weakly saturated colours. White (s 0, v 1) gets black text;
        // pure red (s 1) gets white.
        preview.setTextColor(hsv[2] > 0.6f && hsv[1] < 0.5f ? Color.BLACK : Color.WHITE);
    }

    private static String toHex(int color) {
        // Masks off alpha and pads to six digits, so 0xFF00FF80 becomes "#00FF80".
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
