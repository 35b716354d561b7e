/*
 * Image eraser editor: it loads one image through the image loader, scales it to fit the screen,
 * and lets the user erase, restore, lasso-clip or flood-fill pixels on a displayed mask bitmap. It
 * then exports the result at the source resolution and saves it as a PNG. Touches are converted
 * from screen to bitmap coordinates and gathered in a Path. Finished strokes and filled pixel
 * lists go into four parallel history lists, which redrawCanvas replays over workingBitmap to
 * rebuild maskBitmap for undo, redo and mode switches. The hosting EraserActivity drives the
 * fragment through the listener interfaces and gets undo and redo counts back. Export runs
 * MaskTask, then a storage permission check, then SaveTask, and the saved path reaches the
 * activity only while the fragment is resumed.
 */
package unnamed;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Priority;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.snackbar.Snackbar;
import com.ui.BusinessCardApplication;
import com.ui.eraser.EraserActivity;
import com.ui.eraser.view.BrushView;
import com.ui.eraser.view.TouchImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;

public class EraserFragment extends Fragment implements View.OnTouchListener, EraserListener, ToolActionListener, EraserMenuListener {
    /**
     * Brush and tolerance settings are static, so every instance of this fragment shares them;
     * initFields resets brushSize and brushOffset on each view creation but leaves tolerance at
     * its last value.
     */
    public static int tolerance = EraserSettings.DEFAULT_BRUSH_SIZE;
    public static int brushOffset = EraserSettings.DEFAULT_BRUSH_OFFSET;
    public static float brushSize = 70.0f;
    /**
     * bgChanged flips on every onBackgroundChanged call. optionsMenuRefreshing is set while
     * MaskTask or SaveTask runs and is cleared half a second after a save ends or permission is
     * refused; the activity's options menu is invalidated around each change.
     */
    public static boolean bgChanged = false;
    public static boolean optionsMenuRefreshing = false;

    private RelativeLayout containerView;
    private TouchImageView touchImageView;
    private BrushView brushView;
    private ImageView bgImageView;
    private ProgressDialog progressDialog;
    private ProgressBar loadingBar;

    /**
     * savedPath keeps the last saved file URI so onResume can pass it to goToFinalScreen when the
     * save finished while the fragment was paused.
     */
    private String imagePath, bgImagePath, savedPath = "";
    private ImageLoader imageLoader;

    private EraserActivity activity;
    /**
     * originalBitmap is the scaled image that is never edited and is the source for restore
     * strokes. workingBitmap is the base that the oldest strokes are flattened into once history
     * overflows. maskBitmap is what the user sees, rebuilt from workingBitmap plus the history,
     * and resultBitmap holds the exported image.
     */
    private Bitmap originalBitmap = null, workingBitmap = null, maskBitmap = null, resultBitmap;
    private Canvas maskCanvas = null;
    private Point screenSize = null;
    private Bitmap sourceBitmap = null;
    private Path currentPath;
    /**
     * Each history entry is split across strokePaths, strokeModes, strokeWidths and pointHistory,
     * and index i in each list describes the same entry, so every add and remove must touch all
     * four; the redo lists follow the same rule.
     */
    private ArrayList<Path> strokePaths, redoPaths;
    private ArrayList<Vector<Point>> pointHistory, redoPointHistory;
    private float toolbarHeight;
    // eraserMode: 1 erase, 2 restore, 4 magic fill, 7 lasso; filled regions are recorded as stroke mode 6
    private int screenWidth = 0, containerHeight = 0, moveCount, moveThreshold, strokeWidth,
            selectedX, selectedY, touchState, eraserMode;
    /**
     * hasDrawn records whether the current stroke reached a point inside the bitmap.
     * moveLimitReached lets a stroke keep the gesture after moveThreshold moves. undoPending tells
     * a refill to undo the previous fill first, and shareRequested marks a finished save still
     * waiting to be delivered.
     */
    private boolean zoomEnabled, pixelSelected, undoPending, moveLimitReached, hasDrawn = false, sourceScaled = false, shareRequested = false, imageLoaded = false;
    private float touchX, touchY;
    /**
     * currentPoints collects the pixels cleared by the running flood fill; commitStroke moves this
     * vector into pointHistory and starts a new one.
     */
    private Vector<Point> currentPoints;
    private Vector<Integer> strokeWidths, redoStrokeWidths, redoStrokeModes, strokeModes;

    /**
     * The arguments are read in onCreate: "img_path" is the image to edit and "bg_image" an
     * optional background shown behind it.
     */
    public static EraserFragment newInstance(Bundle bundle) {
        EraserFragment fragment = new EraserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an EraserActivity; this cast fails for any other activity.
        this.activity = (EraserActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new GlideImageLoader(activity.getApplicationContext());

        Bundle intent = getArguments();
        Log.i("EraserFragment", "bundle: " + intent);
        if (intent != null) {
            this.imagePath = intent.getString("img_path");
            this.bgImagePath = intent.getString("bg_image");
        }
        Log.i("EraserFragment", "PATH_EDITED_IMG: " + this.imagePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eraser, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerView = view.findViewById(R.id.container_view);
        brushView = view.findViewById(R.id.imgBrush);
        touchImageView = view.findViewById(R.id.imgTouchView);
        loadingBar = view.findViewById(R.id.progressBar);
        bgImageView = view.findViewById(R.id.bgImageView);

        // screenWidth bounds the scaled width of landscape images in createScaledBitmap.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;

        // Order matters here. The history lists must exist before loading, because setupMaskCanvas
        // calls clearHistory on them. computeLayoutSizes must set screenSize and containerHeight
        // before setupBitmap and createScaledBitmap use them.
        initPaths();
        initFields();
        computeLayoutSizes();

        imageLoaded = false;
        loadImage(imagePath);
    }

    private void loadBackgroundImage() {
        // Without a background path the spinner is hidden, and the container's own background
        // shows through the transparent pixels.
        if (bgImagePath == null || bgImagePath.length() == 0) {
            loadingBar.setVisibility(View.GONE);
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        // Both callbacks only hide the spinner and return false, so the loader still places the
        // drawable into bgImageView itself.
        imageLoader.loadInto(this.bgImageView, bgImagePath, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object
                    model, Target<Drawable> target, boolean
                                                isFirstResource) {
                loadingBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object
                    model, Target<Drawable> target, DataSource
                                                     dataSource, boolean isFirstResource) {
                loadingBar.setVisibility(View.GONE);
                return false;
            }
        });
    }

    private void loadImage(final String imageUrl) {
        showProgress();
        if (imageLoader == null) {
            imageLoader = new GlideImageLoader(activity);
        }
        // No view is passed in. The bitmap arrives through the SimpleTarget, while the listener
        // handles failure and the progress dialog.
        imageLoader.loadBitmap(null, imageUrl,
                new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Bitmap> target, boolean isFirstResource) {
                        Log.i("EraserFragment", "onLoadFailed");
                        // A failed load falls back to a bundled drawable through
                        // setupBitmap(false); if that also fails, the activity is closed.
                        setupBitmap(false);
                        dismissProgress();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model,
                                                   Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Log.i("EraserFragment", "onResourceReady 1 ");
                        dismissProgress();
                        // Returning false lets the loader go on and deliver the bitmap to the
                        // target below.
                        return false;
                    }
                },
                new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Log.i("EraserFragment", "onResourceReady 2 ");

                        // imageLoaded is set before the bitmap is stored, so processPendingImage
                        // can pick the image up later if the fragment is paused now.
                        imageLoaded = true;
                        dismissProgress();
                        if (resource == null || resource.isRecycled()) {
                            Log.i("EraserFragment", "isRecycled : " + resource.isRecycled());
                            return;
                        }
                        sourceBitmap = null;
                        sourceBitmap = Bitmap.createBitmap(resource);
                        // Setup happens now only when the fragment is in the foreground; otherwise
                        // onResume triggers it later through the same method.
                        processPendingImage();
                    }
                },
                Priority.IMMEDIATE);
    }

    private void processPendingImage() {
        // Both flags must hold: the fragment is resumed (forceDraw) and a freshly loaded image is
        // waiting. Clearing imageLoaded afterwards makes setup run once per load, although
        // onResume calls this method on every resume.
        if (!this.forceDraw) {
            return;
        }
        if (!imageLoaded) {
            return;
        }
        setupBitmap(true);
        imageLoaded = false;
    }

    private void setupBitmap(boolean success) {
        // On failure a bundled placeholder image is decoded so the editor can still open. A
        // Throwable here leaves sourceBitmap null, and the else branch below closes the activity.
        if (!success) {
            try {
                showSnackbar(getString(R.string.err_process_img));
                Log.i("EraserFragment", "Generating bitmap from drawable resource");
                sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_img_loader);
            } catch (Throwable t) {
                t.printStackTrace();
                sourceBitmap = null;
            }
        }

        if (sourceBitmap != null) {
            loadBackgroundImage();
            setupMaskCanvas();
            registerListener();
            // The cursor starts at the centre of the screen, which needs screenSize from
            // computeLayoutSizes.
            showBrushCursor(this.screenSize.x / 2, this.screenSize.y / 2);
        } else {
            showSnackbar(getString(R.string.err_process_img));
            activity.finish();
        }
    }

    private void setupMaskCanvas() {
        try {
            // Cleared first so it ends true only if createScaledBitmap actually produced a smaller
            // copy; MaskTask relies on this flag to choose the full-resolution export path.
            this.sourceScaled = false;
            if (this.originalBitmap != null) {
                this.originalBitmap.recycle();
                this.originalBitmap = null;
            }
            if (this.maskBitmap != null) {
                this.maskBitmap.recycle();
                this.maskBitmap = null;
            }
            this.maskCanvas = null;
            this.originalBitmap = createScaledBitmap(true);
            // The three bitmaps share the scaled size. maskBitmap starts as a copy of the image
            // and is what touchImageView displays, so edits drawn through maskCanvas appear on
            // screen after invalidate.
            this.workingBitmap = this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            this.maskBitmap = Bitmap.createBitmap(this.workingBitmap.getWidth(), this.workingBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.maskCanvas = new Canvas(this.maskBitmap);
            this.maskCanvas.drawBitmap(this.workingBitmap, 0, 0, null);
            this.touchImageView.setImageBitmap(this.maskBitmap);
        } catch (Throwable t) {
            t.printStackTrace();
            Toast.makeText(this.activity, R.string.err_process_img, Toast.LENGTH_LONG).show();
            this.activity.finish();
        }
        // These calls run even after a failure, when the activity is already finishing. A reload
        // also wipes all undo and redo history.
        touchImageView.setOnTouchListener(this);
        showFooterMenu();
        clearHistory();
    }

    /**
     * Landscape images are fitted to screenWidth and all others to containerHeight, keeping the
     * aspect ratio. For example, a 2000x1000 source on a 1080-wide screen becomes 1080x540 with
     * ratio 0.54, and an 800x1600 source with containerHeight 1500 becomes 750x1500. The refit
     * parameter is not read.
     */
    private Bitmap createScaledBitmap(boolean refit) {
        float sourceWidth = sourceBitmap.getWidth();
        float sourceHeight = sourceBitmap.getHeight();
        float resizeWidth, resizeHeight;
        if (sourceWidth > sourceHeight) {
            resizeWidth = screenWidth;
            resizeHeight = (resizeWidth * sourceHeight) / sourceWidth;
        } else {
            resizeHeight = containerHeight;
            resizeWidth = (resizeHeight * sourceWidth) / sourceHeight;
        }

        // Images smaller than the target are never scaled up: a 500x300 source on a 1080-wide
        // screen returns sourceBitmap itself, and sourceScaled stays false.
        if (resizeWidth > sourceWidth || resizeHeight > sourceHeight) {
            return sourceBitmap;
        }

        Bitmap scaledBMP;
        try {
            scaledBMP = Bitmap.createBitmap((int) resizeWidth, (int) resizeHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaledBMP);
            float ratio = resizeWidth / sourceWidth;
            float yOffSet = (resizeHeight - (ratio * sourceHeight)) / 2;

            // preScale is applied before postTranslate, so each source point is first scaled by
            // ratio and then shifted down by yOffset. In the 2000x1000 example, yOffset is (540 -
            // 0.54*1000)/2 = 0.
            Matrix transformation = new Matrix();
            transformation.postTranslate(0, yOffSet);
            transformation.preScale(ratio, ratio);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(sourceBitmap, transformation, paint);
            this.sourceScaled = true;
            return scaledBMP;
        } catch (OutOfMemoryError e) {
            // On any error, including running out of memory, the unscaled source is used instead
            // and sourceScaled stays false.
            e.printStackTrace();
            scaledBMP = sourceBitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            scaledBMP = sourceBitmap;
        }
        return scaledBMP;
    }

    public void showFooterMenu() {
        try {
            // The footer menu is attached only while the activity is alive and this fragment is
            // added, because getChildFragmentManager needs an attached fragment.
            if (AppUtils2.isContextAlive(activity) && this.isAdded()) {
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.menu_footer, EraserMenuFragment
                                .newInstance(this)
                                .setMenuListener(this))
                        .commit();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void computeLayoutSizes() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        this.screenSize = new Point();
        // 66 dp converted to pixels with the screen density.
        this.toolbarHeight = 66 * getResources().getDisplayMetrics().density;
        display.getSize(this.screenSize);

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            Log.i("EraserFragment", "actionBarHeight " + actionBarHeight);
        }
        // The height available for the image is the display height minus two footer dimensions and
        // the theme's action bar height; if the theme has no actionBarSize, that term is 0.
        this.containerHeight = this.screenSize.y
                - DisplayUtils2.getDimenPixels(this.activity, R.dimen.main_footer_height)
                - DisplayUtils2.getDimenPixels(this.activity, R.dimen.sbmain_footer_height) - actionBarHeight;
        Log.i("EraserFragment", "BitmapContainerHeight " + this.containerHeight);
    }

    public void showStopEditingDialog() {
        ConfirmDialog4 dialog = ConfirmDialog4.newInstance(
                getString(R.string.dialog_confirm),
                getString(R.string.stop_editing_dialog),
                getString(R.string.yes),
                getString(R.string.no));
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onAction(DialogInterface dialog, int which, Object data) {
                // Confirming returns RESULT_OK with an empty "img_path", which the caller can tell
                // apart from a saved result that carries a file path.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (AppUtils2.isContextAlive(activity) && isAdded()) {
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putString("img_path", "");
                        intent.putExtras(b);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }
            }
        });
        ConfirmDialog4.showDialog(dialog, activity);
    }

    /**
     * Entry point for export. MaskTask builds resultBitmap, then saveWithPermissions and SaveTask
     * write it, and goToFinalScreen returns the path.
     */
    public void prepareResult() {
        new MaskTask().execute();
    }

    @Override
    public void selectEraseMode() {
        // Leaving restore mode rebuilds maskBitmap from history to remove the tinted restore
        // preview painted into it. The mode is changed first so redrawCanvas does not paint the
        // preview again. The redraw is skipped when there is no history.
        if (this.eraserMode == 2) {
            this.eraserMode = 1;
            if (this.strokePaths.size() > 0) {
                redrawCanvas(false);
            }
        }
        this.zoomEnabled = false;
        this.eraserMode = 1;
        this.brushView.setMode(BrushView.MODE_CIRCLE);
        this.brushView.invalidate();
    }

    @Override
    public void selectFillMode() {
        // Switching in from another mode forgets the previous seed, so a later tolerance change in
        // onSizeChanged does not refill an old point.
        if (this.eraserMode != 4) {
            this.pixelSelected = false;
        }
        if (this.eraserMode == 2) {
            this.eraserMode = 4;
            redrawCanvas(false);
        }
        this.eraserMode = 4;
        this.zoomEnabled = false;
        this.brushView.setMode(BrushView.MODE_CROSSHAIR);
        this.brushView.invalidate();
    }

    @Override
    public void selectLassoMode() {
        // As in selectEraseMode, the mode is set before redrawCanvas so the restore preview is not
        // repainted.
        if (this.eraserMode == 2) {
            this.eraserMode = 7;
            redrawCanvas(false);
        }
        this.zoomEnabled = false;
        this.eraserMode = 7;
        this.brushView.setMode(BrushView.MODE_PATH);
        this.brushView.invalidate();
    }

    @Override
    public void selectRestoreMode() {
        if (this.maskBitmap == null || this.originalBitmap == null) {
            return;
        }
        try {
            // The preview is built inside maskBitmap itself. The original is drawn, covered with a
            // translucent tint (alpha 150 of 255), and the current mask is drawn on top, so only
            // erased, transparent areas show the tinted original. It is skipped when already in
            // restore mode, so the tint is not stacked.
            if (this.eraserMode != 2) {
                Bitmap srcBMP = this.maskBitmap.copy(this.maskBitmap.getConfig(), false);
                this.maskCanvas.drawBitmap(this.originalBitmap, 0, 0, null);

                int nAlpha = 150, r = 0, g = 255, b = 20;
                this.maskCanvas.drawColor(Color.argb(nAlpha, r, g, b));
                this.maskCanvas.drawBitmap(srcBMP, 0, 0, null);
            }
            // Restore strokes then paint originalBitmap back through a shader in
            // drawCurrentStroke, on top of this preview.
            this.zoomEnabled = false;
            this.eraserMode = 2;
            this.brushView.setMode(BrushView.MODE_CIRCLE);
            this.brushView.invalidate();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void selectPanMode() {
        try {
            this.zoomEnabled = true;
            this.brushView.setMode(BrushView.MODE_NONE);
            this.brushView.invalidate();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void resetToOriginal() {
        // Guards against a call made before any image has been set up.
        if (this.originalBitmap == null) {
            return;
        }
        try {
            // History is cleared first; otherwise the next redraw would replay old strokes over
            // the reset image.
            clearHistory();
            this.maskCanvas.drawBitmap(this.originalBitmap, 0, 0, null);
            if (this.workingBitmap != null) {
                this.workingBitmap.recycle();
                this.workingBitmap = null;
            }
            // workingBitmap must be replaced too, because strokes flattened into it by
            // redrawStrokes would come back on the next redrawCanvas.
            this.workingBitmap = this.originalBitmap.copy(this.originalBitmap.getConfig(), true);
            this.touchImageView.invalidate();
            this.pixelSelected = false;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void clearHistory() {
        this.pointHistory.clear();
        this.redoPointHistory.clear();
        this.strokePaths.clear();
        this.strokeWidths.clear();
        this.strokeModes.clear();
        this.redoPaths.clear();
        this.redoStrokeWidths.clear();
        this.redoStrokeModes.clear();

        // The undo and redo buttons are dimmed to half alpha, and the activity is told that both
        // counts are now zero.
        if (AppUtils2.isContextAlive(activity) && this.isAdded()) {
            this.activity.setUndoAlpha(0.5f);
            this.activity.setRedoAlpha(0.5f);
            this.activity.updateCounts(this.strokePaths.size(), this.redoPaths.size());
        }
    }

    /**
     * Called whenever a new stroke or fill starts a new branch of history, so old redo entries
     * cannot be reapplied over it.
     */
    public void clearRedoHistory() {
        this.redoPointHistory.clear();
        this.redoPaths.clear();
        this.redoStrokeWidths.clear();
        this.redoStrokeModes.clear();

        if (AppUtils2.isContextAlive(activity) && this.isAdded()) {
            this.activity.setRedoAlpha(0.5f);
            this.activity.updateCounts(this.strokePaths.size(), this.redoPaths.size());
        }
    }

    @Override
    public void onSizeChanged(int size) {
        // In fill mode the slider sets the colour tolerance, and if a seed is already chosen the
        // last fill is refilled from it with the new tolerance. In every other mode except 3, the
        // slider sets the brush size.
        if (this.eraserMode == 4) {
            tolerance = size;
            if (!this.pixelSelected) {
                return;
            }
            // undoPending makes FloodFillTask.onPreExecute call undoAutoFill before filling again.
            // It also lets startFillTask accept a seed that the previous fill made transparent.
            this.undoPending = true;
            startFillTask();
        } else if (this.eraserMode != 3) {
            // The brush diameter is the slider value plus 20, so a value of 50 gives 70 pixels and
            // a cursor radius of 35.
            brushSize = size + 20.0f;
            updateBrushSize();
        }
    }

    private void updateBrushSize() {
        this.brushView.cursorRadius = brushSize / 2;
        this.brushView.invalidate();
    }

    @Override
    public void onOffsetChanged(int value) {
        brushOffset = value;
        updateBrushOffset();
    }

    private void updateBrushOffset() {
        this.brushView.yOffset = brushOffset;
        this.brushView.invalidate();
    }

    @Override
    public void onBackgroundChanged(int color) {
        Log.i("EraserFragment", "OnBgChangeListener() ->" + bgChanged);
        // The flag is toggled rather than set, so it tells whether an odd number of changes has
        // happened. The value is applied with setBackgroundResource, so it must be a resource id.
        bgChanged = !bgChanged;
        this.containerView.setBackgroundResource(color);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // The first pointer's position feeds the cursor and the stroke.
        this.touchX = ev.getX();
        this.touchY = ev.getY();

        // Single-pointer drawing; extra pointers pan and zoom unless the stroke has already passed the move threshold
        if (!this.zoomEnabled && (ev.getPointerCount() == 1 || this.moveLimitReached)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    // Moves are ignored until a drawing ACTION_DOWN has set touchState to 1. The
                    // multi-touch branch below sets it back to 0, which stops drawing for the rest
                    // of that gesture.
                    if (this.touchState != 1) {
                        return true;
                    }
                    this.touchX = ev.getX();
                    this.touchY = ev.getY();
                    // Lasso mode draws its outline on brushView as an overlay and changes the mask
                    // only on release; fill mode only moves the crosshair.
                    if (this.eraserMode == 7) {
                        this.brushView.lineTo(ev.getX(), ev.getY());
                    }
                    showBrushCursor(this.touchX, this.touchY);
                    if (this.eraserMode == 4) {
                        return true;
                    }
                    if (this.maskBitmap != null) {
                        extendStroke(this.maskBitmap, this.touchX, this.touchY);
                    }
                    if (this.eraserMode == 7) {
                        return true;
                    }
                    // Erase and restore strokes are painted live: the whole growing path is drawn
                    // into maskCanvas again on each move.
                    drawCurrentStroke();
                    return true;
                }

                case MotionEvent.ACTION_DOWN: {
                    Log.d("action", " action_down");
                    this.hasDrawn = false;
                    // The first touch also goes to touchImageView, so it can track a pinch or pan
                    // that follows.
                    this.touchImageView.onTouchEvent(ev);
                    this.touchState = 1;
                    this.moveCount = 0;
                    this.moveLimitReached = false;
                    if (this.eraserMode == 1
                            || this.eraserMode == 2
                            || this.eraserMode == 7) {
                        // startStroke also clears any redo history, so touching down to draw drops
                        // redo entries even if the stroke is later discarded.
                        startStroke(ev.getX(), ev.getY());
                    }
                    if (this.eraserMode == 7) {
                        this.brushView.beginPath(ev.getX(), ev.getY());
                    }
                    showBrushCursor(ev.getX(), ev.getY());
                    return true;
                }
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP: {
                    Log.d("EraserFragment", "action -> ACTION_POINTER_UP || ACTION_UP");
                    if (this.touchState == 1) {
                        if (this.eraserMode == 4) {
                            // The fill seed is the release position minus the cursor offset.
                            selectFillRegion(ev.getX(), ev.getY());
                        } else if (this.eraserMode == 3) {
                            Log.e("EraserFragment", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                        } else if ((this.eraserMode == 1
                                || this.eraserMode == 2
                                || this.eraserMode == 7)
                                && this.moveCount > 0) {
                            // Only strokes with at least one move that reached inside the bitmap
                            // (hasDrawn) are recorded. For a lasso, the clip is applied to the
                            // mask first, and the path is then recorded so redrawCanvas can replay
                            // the same clip.
                            if (this.eraserMode == 7) {
                                this.brushView.resetPath();
                                this.brushView.invalidate();
                                if (this.hasDrawn) {
                                    applyLassoClip();
                                }
                            }
                            Log.i("EraserFragment", "isDrawAnything: " + this.hasDrawn);
                            if (this.hasDrawn) {
                                commitStroke();
                            }
                        }
                    }
                    this.moveLimitReached = false;
                    this.moveCount = 0;
                    this.touchState = 0;
                    return true;
                }
                default:
                    return false;
            }
        }

        // This branch is reached when pan mode is on, or when a second finger lands before the
        // stroke passed moveThreshold moves. A stroke already under way is abandoned: erase and
        // restore marks painted live are removed by replaying history, and the lasso overlay is
        // cleared.
        if (this.moveCount > 0) {
            if (this.eraserMode == 1 || this.eraserMode == 2) {
                redrawCanvas(false);
                this.currentPath.reset();
            } else if (this.eraserMode == 7) {
                this.brushView.resetPath();
                this.brushView.invalidate();
                this.currentPath.reset();
            }
            this.moveCount = 0;
        }
        // The event then goes to touchImageView for panning and zooming, and touchState 0 blocks
        // drawing until the next ACTION_DOWN.
        this.touchImageView.onTouchEvent(ev);
        this.touchState = 0;
        return true;
    }

    private void selectFillRegion(float touchX, float touchY) {
        if (this.maskBitmap == null) {
            return;
        }
        int touchedX = (int) touchX;
        try {
            // This read uses screen coordinates and only feeds the log; a position outside the
            // bitmap throws, and the exception is caught.
            int touchedPixel = this.maskBitmap.getPixel(touchedX, (int) (touchY - this.brushView.yOffset));
            Log.i("EraserFragment", "Touch color: " + String.format(getString(R.string.hex_color), (0xFFFFFF & touchedPixel)));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.pixelSelected = false;
        float zoomLevel = getZoomLevel();
        PointF translation = getTranslation();
        // Screen coordinates become bitmap coordinates by subtracting the view translation and
        // dividing by the zoom. With translation (-270, -200), zoom 2, offset 100 and a touch at
        // (540, 900), the seed is ((540+270)/2, (900-100+200)/2) = (405, 500).
        int translatedX = (int) ((touchX - translation.x) / zoomLevel);
        int translatedY = (int) ((touchY - this.brushView.yOffset - translation.y) / zoomLevel);
        // A touch outside the bitmap leaves pixelSelected false, so a later tolerance change does
        // not start a fill.
        if ((translatedX >= 0) && (translatedX < this.maskBitmap.getWidth()) && (translatedY >= 0) && (translatedY < this.maskBitmap.getHeight())) {
            this.pixelSelected = true;
            this.selectedX = translatedX;
            this.selectedY = translatedY;
            // A freshly chosen seed starts a new fill, not a refill, so the previous fill is kept.
            this.undoPending = false;
            Log.i("EraserFragment", "(Calc) Bitmap Width: " + this.selectedX + "\t Bitmap Height: " + this.selectedY);
            startFillTask();
        } else {
            Log.i("EraserFragment", "Out of bound pixel");
        }
    }

    private void startFillTask() {
        try {
            // The seed colour is read again from the current mask, because onSizeChanged calls
            // this method with a seed chosen earlier.
            int selectedPixel = this.maskBitmap.getPixel(this.selectedX, this.selectedY);
            Log.i("EraserFragment", "selectedPixel: " + String.format(getString(R.string.hex_color), (0xFFFFFF & selectedPixel)));
            // An already erased seed has nothing to fill, unless the previous fill is about to be
            // undone and will bring the seed back.
            if (selectedPixel == Color.TRANSPARENT && !this.undoPending) {
                Log.i("EraserFragment", "selected TRANSPARENT pixel");
                this.pixelSelected = false;
                return;
            }
            // The fill runs on a background thread, and its onPreExecute first undoes the previous
            // fill when undoPending is set.
            new FloodFillTask().execute();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the newest history entry only when it is a fill (mode 6), putting each recorded
     * pixel back from originalBitmap. The entry is not moved to the redo lists, since the fill
     * that follows replaces it.
     */
    public void undoAutoFill() {
        Log.e("EraserFragment", "Removing last history");
        int i = this.strokePaths.size() - 1;
        if (this.strokeModes.get(i) == 6) {
            Vector<Point> points = this.pointHistory.get(i);
            for (int j = 0; j < points.size(); j++) {
                Point pt = points.get(j);
                this.maskBitmap.setPixel(pt.x, pt.y, this.originalBitmap.getPixel(pt.x, pt.y));
            }
            this.pointHistory.remove(i);
            this.strokePaths.remove(i);
            this.strokeModes.remove(i);
            this.strokeWidths.remove(i);

            if (AppUtils2.isContextAlive(activity) && this.isAdded()) {
                this.activity.updateCounts(this.strokePaths.size(), this.redoPaths.size());
            }
        }
    }

    /**
     * Scanline flood fill driven by a queue. Each dequeued point fills its row leftwards from
     * itself and rightwards from x+1, queuing matching pixels directly above and below. Filled
     * pixels take replaceColor and are appended to currentPoints, so the fill can later be undone
     * or replayed.
     */
    private void floodFill(Bitmap resultBMP, Point startPt, int targetColor, int replaceColor) {
        // A transparent seed would fill nothing, because colorsSimilar never matches
        // Color.TRANSPARENT. pixelSelected is cleared so onFillDone records no entry.
        if (targetColor == Color.TRANSPARENT) {
            this.pixelSelected = false;
            return;
        }

        try {
            Queue<Point> pointQueue = new LinkedList<>();
            pointQueue.add(startPt);

            while (pointQueue.size() > 0) {
                Point queuePoint = pointQueue.poll();
                // A queued point may already have been filled by another row's scan, so it is
                // checked again here. Because the only caller fills with TRANSPARENT, a filled
                // pixel then fails colorsSimilar, so no pixel is filled twice and the loop ends
                // once the region is used up.
                if (!colorsSimilar(resultBMP.getPixel(queuePoint.x, queuePoint.y), targetColor)) {
                    continue;
                }
                Point westPoint = new Point(queuePoint.x + 1, queuePoint.y);
                // Matching is always against the seed colour, not the neighbouring pixel, so
                // tolerance limits the difference from the seed. With tolerance 30, a gradient
                // stops where any channel differs from the seed by more than 30.
                while ((queuePoint.x >= 0) && colorsSimilar(resultBMP.getPixel(queuePoint.x, queuePoint.y), targetColor)) {
                    resultBMP.setPixel(queuePoint.x, queuePoint.y, replaceColor);
                    this.currentPoints.add(new Point(queuePoint.x, queuePoint.y));
                    if ((queuePoint.y > 0) && colorsSimilar(resultBMP.getPixel(queuePoint.x, queuePoint.y - 1), targetColor)) {
                        pointQueue.add(new Point(queuePoint.x, queuePoint.y - 1));
                    }
                    if ((queuePoint.y < resultBMP.getHeight() - 1)
                            && colorsSimilar(resultBMP.getPixel(queuePoint.x, queuePoint.y + 1), targetColor)) {
                        pointQueue.add(new Point(queuePoint.x, queuePoint.y + 1));
                    }
                    queuePoint.x--;
                }

                // The rightward scan starts one pixel right of the dequeued point, so that point
                // is not handled twice.
                while ((westPoint.x < resultBMP.getWidth())
                        && colorsSimilar(resultBMP.getPixel(westPoint.x, westPoint.y), targetColor)) {
                    resultBMP.setPixel(westPoint.x, westPoint.y, replaceColor);
                    this.currentPoints.add(new Point(westPoint.x, westPoint.y));
                    if ((westPoint.y > 0) && colorsSimilar(resultBMP.getPixel(westPoint.x, westPoint.y - 1), targetColor)) {
                        pointQueue.add(new Point(westPoint.x, westPoint.y - 1));
                    }
                    if ((westPoint.y < resultBMP.getHeight() - 1)
                            && colorsSimilar(resultBMP.getPixel(westPoint.x, westPoint.y + 1), targetColor)) {
                        pointQueue.add(new Point(westPoint.x, westPoint.y + 1));
                    }
                    westPoint.x++;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Keeps only what lies inside the lasso. The mask is copied and cleared, the path is filled
     * with an opaque paint, and the copy is drawn with SRC_IN so only pixels under the filled path
     * survive. Filling treats the open outline as closed.
     */
    private void applyLassoClip() {
        if (this.maskBitmap == null) {
            return;
        }
        try {
            Bitmap tempBitmap = this.maskBitmap.copy(this.maskBitmap.getConfig(), true);
            new Canvas(tempBitmap).drawBitmap(this.maskBitmap, 0, 0, null);
            this.maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Paint maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            this.maskCanvas.drawPath(this.currentPath, maskPaint);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            this.maskCanvas.drawBitmap(tempBitmap, 0, 0, maskPaint);
            this.touchImageView.invalidate();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void drawCurrentStroke() {
        try {
            // Erase uses a transparent colour with the SRC transfer mode, so the stroke replaces
            // pixels with transparency; under the default mode, a transparent paint would leave
            // the mask unchanged.
            Paint paint = new Paint();
            if (this.eraserMode == 1) {
                paint.setStrokeWidth(this.strokeWidth);
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            } else if (this.eraserMode == 2) {
                paint.setStrokeWidth(this.strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // Restore paints with a shader of originalBitmap, anchored at the canvas origin
                // like the mask, so each pixel under the stroke gets its original colour back at
                // the same position.
                BitmapShader shader = new BitmapShader(this.originalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.RED);
                paint.setShader(shader);
            }
            // Modes without a branch above would use a default paint, but onTouch calls this
            // method only in erase and restore modes.
            this.maskCanvas.drawPath(this.currentPath, paint);
            this.touchImageView.invalidate();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Appends the current path, mode, width and filled points as one history entry. It then hands
     * out a fresh currentPath and currentPoints, so later strokes do not change the stored
     * objects.
     */
    private void commitStroke() {
        Log.i("EraserFragment", "undoEraseArray " + this.strokePaths.size());
        // History holds at most 150 entries. Adding the 151st first flattens the oldest entry into
        // workingBitmap and then drops it from all four lists, so that entry can no longer be
        // undone.
        if (this.strokePaths.size() >= 150) {
            redrawStrokes();
            this.pointHistory.remove(0);
            this.strokePaths.remove(0);
            this.strokeModes.remove(0);
            this.strokeWidths.remove(0);
        }
        // The first entry added to an empty history enables the undo button.
        if (this.strokePaths.size() == 0 && AppUtils2.isContextAlive(activity) && this.isAdded()) {
            this.activity.setUndoAlpha(1.0f);
            this.activity.setRedoAlpha(0.5f);
        }
        if (this.eraserMode == 1) {
            this.strokeModes.add(1);
        } else if (this.eraserMode == 2) {
            this.strokeModes.add(2);
        } else if (this.eraserMode == 3
                || this.eraserMode == 4) {
            // Fill results are stored as mode 6 and replayed from their pixel list instead of
            // their path.
            this.strokeModes.add(6);
        } else if (this.eraserMode == 7) {
            this.strokeModes.add(7);
        }
        // For fills, the width and path are unused placeholders kept only so the four lists stay
        // aligned.
        this.strokeWidths.add(this.strokeWidth);
        this.strokePaths.add(this.currentPath);
        this.currentPath = new Path();
        this.pointHistory.add(this.currentPoints);
        this.currentPoints = new Vector<>();
        if (AppUtils2.isContextAlive(activity) && this.isAdded()) {
            this.activity.updateCounts(this.strokePaths.size(), this.redoPaths.size());
        }
    }

    // Flattens the oldest stroke into the working bitmap before it leaves the history
    public void redrawStrokes() {
        try {
            Canvas canvas = new Canvas(this.workingBitmap);
            // Only index 0 is flattened, matching commitStroke, which removes one entry at a time.
            for (int i = 0; i < 1; i++) {
                int eraserWidth = this.strokeWidths.get(i);
                int strokeMode = this.strokeModes.get(i);
                Paint paint = new Paint();
                if (strokeMode == 1) {
                    Log.i("EraserFragment", "Paint canvas for ERASER_MODE_ERASER");
                    paint.setColor(Color.TRANSPARENT);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    paint.setStrokeWidth(eraserWidth);
                    canvas.drawPath(this.strokePaths.get(i), paint);
                } else if (strokeMode == 2) {
                    Log.i("EraserFragment", "Paint canvas for ERASER_MODE_RESTORE");
                    paint.setStrokeWidth(eraserWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    BitmapShader shader = new BitmapShader(originalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setColor(Color.WHITE);
                    paint.setShader(shader);
                    canvas.drawPath(this.strokePaths.get(i), paint);
                } else if (strokeMode == 7) {
                    Log.i("EraserFragment", "Paint canvas for ERASER_MODE_LASSO");
                    // The lasso replay clips workingBitmap the same way applyLassoClip clips the
                    // mask.
                    Bitmap tempBitmap = this.workingBitmap.copy(this.workingBitmap.getConfig(), true);
                    new Canvas(tempBitmap).drawBitmap(this.workingBitmap, 0, 0, null);
                    Canvas canvasTemp = new Canvas(this.workingBitmap);
                    canvasTemp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    Paint paintTemp = new Paint();
                    paintTemp.setAntiAlias(true);
                    canvasTemp.drawPath(this.strokePaths.get(i), paintTemp);
                    paintTemp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvasTemp.drawBitmap(tempBitmap, 0, 0, paintTemp);
                } else if (strokeMode == 6) {
                    Log.i("EraserFragment", "Paint canvas for ERASER_MODE_AUTO");
                    Vector<Point> points = this.pointHistory.get(i);
                    for (int j = 0; j < points.size(); j++) {
                        Point pt = points.get(j);
                        this.workingBitmap.setPixel(pt.x, pt.y, Color.TRANSPARENT);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns whether two colours are within tolerance on each of red, green and blue; alpha is
     * not compared. A colour equal to Color.TRANSPARENT never matches, which stops the flood fill
     * at erased areas. For example, with tolerance 30, (100,50,50) and (120,70,40) differ by 20,
     * 20 and 10, so they match.
     */
    public boolean colorsSimilar(int color1, int color2) {
        if (color1 == Color.TRANSPARENT || color2 == Color.TRANSPARENT) {
            return false;
        }
        if (color1 == color2) {
            return true;
        }

        int redDiff = Math.abs(Color.red(color1) - Color.red(color2));
        int greenDiff = Math.abs(Color.green(color1) - Color.green(color2));
        int blueDiff = Math.abs(Color.blue(color1) - Color.blue(color2));
        return redDiff <= tolerance && greenDiff <= tolerance && blueDiff <= tolerance;
    }

    /**
     * Stores the cursor centre in screen coordinates and yOffset on brushView. The stroke code
     * subtracts the same brushOffset from the touch, so the painted point lines up with the cursor
     * offset.
     */
    public void showBrushCursor(float tx, float ty) {
        try {
            this.brushView.yOffset = brushOffset;
            this.brushView.centerX = tx;
            this.brushView.centerY = ty;
            this.brushView.cursorRadius = brushSize / 2;
            this.brushView.invalidate();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Begins a path at the touch point, converted to bitmap coordinates after the cursor offset is
     * subtracted. The width is divided by the zoom so the stroke keeps its on-screen brush size:
     * 70 at zoom 2 gives 35 bitmap pixels.
     */
    private void startStroke(float touchX, float touchY) {
        try {
            float zoomLevel = getZoomLevel();
            touchY -= brushOffset;
            if (this.redoPaths.size() > 0) {
                clearRedoHistory();
            }
            PointF translation = getTranslation();
            this.currentPath.moveTo((int) ((touchX - translation.x) / zoomLevel), (int) ((touchY - translation.y) / zoomLevel));
            this.strokeWidth = (int) (brushSize / zoomLevel);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void extendStroke(Bitmap mask, float touchX, float touchY) {
        // moveCount stops rising at moveThreshold. Reaching it sets moveLimitReached, after which
        // onTouch keeps drawing even if a second finger lands.
        if (this.moveCount < this.moveThreshold) {
            this.moveCount++;
            if (this.moveCount == this.moveThreshold) {
                this.moveLimitReached = true;
            }
        }
        float zoomLevel = getZoomLevel();
        touchY -= brushOffset;
        PointF translation = getTranslation();
        int translatedX = (int) ((touchX - translation.x) / zoomLevel);
        int translatedY = (int) ((touchY - translation.y) / zoomLevel);
        // hasDrawn becomes true at the first point strictly inside the bitmap, so points at x or y
        // 0 do not count. Points outside the bitmap are still added, so a stroke may run off the
        // image.
        if (!this.hasDrawn) {
            if (translatedX > 0 && (translatedX < mask.getWidth()) && translatedY > 0 && (translatedY < mask.getHeight())) {
                this.hasDrawn = true;
            }
        }
        this.currentPath.lineTo(translatedX, translatedY);
    }

    /**
     * Rebuilds maskBitmap from scratch: workingBitmap as the base, then every history entry
     * replayed in order with the paint used when it was drawn. Undo, redo and mode switches rely
     * on this. With skipUpdate true, the restore preview and the invalidate are left out, as
     * needed before export and on teardown.
     */
    public void redrawCanvas(boolean skipUpdate) {
        try {
            this.maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.maskCanvas.drawBitmap(this.workingBitmap, 0, 0, null);

            for (int i = 0; i < this.strokePaths.size(); i++) {
                int eraserWidth = this.strokeWidths.get(i);
                int strokeMode = this.strokeModes.get(i);
                Paint paint = new Paint();
                if (strokeMode == 1) {
                    paint.setColor(Color.TRANSPARENT);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    paint.setStrokeWidth(eraserWidth);
                    this.maskCanvas.drawPath(this.strokePaths.get(i), paint);
                } else if (strokeMode == 2) {
                    paint.setStrokeWidth(eraserWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    BitmapShader shader = new BitmapShader(originalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setColor(Color.WHITE);
                    paint.setShader(shader);
                    this.maskCanvas.drawPath(this.strokePaths.get(i), paint);
                } else if (strokeMode == 7) {
                    // The lasso replay repeats applyLassoClip, but without anti-aliasing.
                    if (this.maskBitmap != null) {
                        Bitmap tempBitmap = this.maskBitmap.copy(this.maskBitmap.getConfig(), true);
                        new Canvas(tempBitmap).drawBitmap(this.maskBitmap, 0, 0, null);
                        Canvas canvasTemp = new Canvas(this.maskBitmap);
                        canvasTemp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        Paint paintTemp = new Paint();
                        canvasTemp.drawPath(this.strokePaths.get(i), paintTemp);
                        paintTemp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvasTemp.drawBitmap(tempBitmap, 0, 0, paintTemp);
                    }
                } else if (strokeMode == 6 && this.maskBitmap != null) {
                    // Fill entries clear exactly the recorded pixels instead of running the fill
                    // again, so the result does not depend on the current tolerance.
                    Vector<Point> points = this.pointHistory.get(i);
                    for (int j = 0; j < points.size(); j++) {
                        Point pt = points.get(j);
                        this.maskBitmap.setPixel(pt.x, pt.y, Color.TRANSPARENT);
                    }
                }
            }
            if (!skipUpdate) {
                // In restore mode, the rebuilt mask is wrapped in the preview again, the same way
                // as in selectRestoreMode.
                if (this.eraserMode == 2 && this.maskBitmap != null && this.originalBitmap != null) {
                    Bitmap srcBMP = this.maskBitmap.copy(this.maskBitmap.getConfig(), false);
                    this.maskCanvas.drawBitmap(this.originalBitmap, 0, 0, null);
                    int nAlpha = 150, r = 0, g = 255, b = 20;
                    this.maskCanvas.drawColor(Color.argb(nAlpha, r, g, b));
                    this.maskCanvas.drawBitmap(srcBMP, 0, 0, null);
                }
                this.touchImageView.invalidate();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void initPaths() {
        this.currentPath = new Path();
        this.currentPoints = new Vector<>();
    }

    private void initFields() {
        this.zoomEnabled = false;
        // A stroke keeps the gesture after 20 move events.
        this.moveThreshold = 20;
        this.strokePaths = new ArrayList<>();
        this.strokeModes = new Vector<>();
        this.strokeWidths = new Vector<>();
        this.touchState = 0;
        // Editing starts in erase mode.
        this.eraserMode = 1;
        brushSize = 70.0f;
        brushOffset = EraserSettings.DEFAULT_BRUSH_OFFSET;
        this.touchX = 0.0f;
        this.touchY = 0.0f;
        this.pointHistory = new ArrayList<>();
        this.redoPointHistory = new ArrayList<>();
        this.redoPaths = new ArrayList<>();
        this.redoStrokeModes = new Vector<>();
        this.redoStrokeWidths = new Vector<>();
    }

    /**
     * Current zoom of touchImageView, the divisor for every screen-to-bitmap conversion; falls
     * back to 0 if the view throws.
     */
    public float getZoomLevel() {
        try {
            return this.touchImageView.getCurrentZoom();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }

    /**
     * Translation of the image inside touchImageView, in screen pixels; falls back to (0, 0) if
     * the view throws.
     */
    public PointF getTranslation() {
        PointF translation = new PointF();
        try {
            translation = this.touchImageView.getTransForm();
        } catch (Throwable t) {
            t.printStackTrace();
            translation.set(0, 0);
        }
        return translation;
    }

    /**
     * Lets the activity call this fragment's control methods; registered only after an image has
     * been set up.
     */
    private void registerListener() {
        if (AppUtils2.isContextAlive(activity) && this.isAdded()) {
            this.activity.setEraserController(this);
        }
    }

    /**
     * Undo: moves the newest entry of all four lists onto the redo lists and rebuilds the mask
     * from the entries that remain. Only entries still in history can be undone.
     */
    @Override
    public void onConfirm() {
        Log.i("EraserFragment", "undoBtnClicked " + this.strokePaths.size());
        // Forgets the fill seed, so a tolerance change after an undo does not refill.
        this.pixelSelected = false;
        int currentIndex = this.strokePaths.size();
        if (currentIndex != 0) {
            // Removing the last remaining entry dims the undo button.
            if (currentIndex == 1 && AppUtils2.isContextAlive(activity) && this.isAdded()) {
                this.activity.setUndoAlpha(0.5f);
            }
            currentIndex -= 1;
            this.redoPointHistory.add(this.pointHistory.remove(currentIndex));
            this.redoPaths.add(this.strokePaths.remove(currentIndex));
            this.redoStrokeModes.add(this.strokeModes.remove(currentIndex));
            this.redoStrokeWidths.add(this.strokeWidths.remove(currentIndex));

            if (AppUtils2.isContextAlive(activity) && this.isAdded()) {
                this.activity.setRedoAlpha(1.0f);
            }
            redrawCanvas(false);
        }
        if (AppUtils2.isContextAlive(activity) && this.isAdded()) {
            this.activity.updateCounts(this.strokePaths.size(), this.redoPaths.size());
        }
    }

    /**
     * Redo: moves the most recent redo entry back to the end of history and rebuilds the mask.
     */
    @Override
    public void onDiscard() {
        this.pixelSelected = false;
        int currentIndex = this.redoPaths.size();
        if (currentIndex != 0) {
            if (currentIndex == 1 && AppUtils2.isContextAlive(activity) && this.isAdded()) {
                this.activity.setRedoAlpha(0.5f);
            }
            currentIndex -= 1;
            this.pointHistory.add(this.redoPointHistory.remove(currentIndex));
            this.strokePaths.add(this.redoPaths.remove(currentIndex));
            this.strokeModes.add(this.redoStrokeModes.remove(currentIndex));
            this.strokeWidths.add(this.redoStrokeWidths.remove(currentIndex));

            if (AppUtils2.isContextAlive(activity) && this.isAdded()) {
                this.activity.setUndoAlpha(1.0f);
            }
            redrawCanvas(false);
        }
        if (AppUtils2.isContextAlive(activity) && this.isAdded()) {
            this.activity.updateCounts(this.strokePaths.size(), this.redoPaths.size());
        }
    }

    /**
     * Collects the storage permissions not yet granted. If any are missing, the save waits for
     * onRequestPermissionsResult with request code 123; otherwise SaveTask starts at once with
     * resultBitmap.
     */
    private void saveWithPermissions() {
        Log.i("EraserFragment", "checkForStoragePermissions");
        List<String> permissionsNeeded = new ArrayList<>();
        checkPermission(permissionsNeeded, Manifest.permission.READ_EXTERNAL_STORAGE);
        checkPermission(permissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionsNeeded.size() > 0) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 123);
            return;
        }
        new SaveTask().execute(resultBitmap);
    }

    /**
     * Adds the permission to the list when it is not granted and returns whether a rationale
     * should be shown. Returns true when it is granted or when the activity is gone.
     */
    private boolean checkPermission(List<String> permissionsList, String permission) {
        if (AppUtils2.isContextAlive(activity) && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return shouldShowRequestPermissionRationale(permission);
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // Both permissions default to granted, so one that was already granted and left
                // out of this request still counts; the actual results then overwrite the
                // defaults. For example, when only the write permission was requested and granted,
                // both read as granted and the save goes ahead.
                Map<String, Integer> mPerms = new HashMap<>();
                mPerms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                mPerms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    mPerms.put(permissions[i], grantResults[i]);
                }

                Integer writePerm = mPerms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Integer readPerm = mPerms.get(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (writePerm == PackageManager.PERMISSION_GRANTED && readPerm == PackageManager.PERMISSION_GRANTED) {
                    Log.i("EraserFragment", "Permission Granted");
                    new SaveTask().execute(resultBitmap);
                } else {
                    // A refusal ends the export here, and the menu flag is released so the user
                    // can try again.
                    Toast.makeText(activity, R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
                    resetOptionsMenuFlag();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment counts as in the foreground from here on. After 250 ms it delivers a save
        // that finished while paused and sets up an image that arrived while paused.
        this.forceDraw = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goToFinalScreen(savedPath);
                processPendingImage();
            }
        }, 250);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, image setup and result delivery are held back and retried in onResume.
        this.forceDraw = false;
    }

    /**
     * Finishes the activity with a RESULT_OK intent carrying the saved path as "img_path", only
     * while resumed and with a save waiting. shareRequested is cleared first so the result is
     * delivered once, and an empty path means saving failed.
     */
    private void goToFinalScreen(String path) {
        Log.i("EraserFragment", "goToFinalScreen :  isForeground : " + forceDraw + " isShareStart : " + this.shareRequested);
        if (!this.forceDraw) {
            return;
        }
        if (!this.shareRequested) {
            return;
        }
        shareRequested = false;
        Log.i("EraserFragment", "      ***********************       ");
        if (path != null && path.length() > 0) {
            if (AppUtils2.isContextAlive(activity) && this.isAdded()) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("img_path", path);
                intent.putExtras(b);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        } else {
            showSnackbar(getString(R.string.err_save_img));
        }
    }

    /**
     * Saves resultBitmap off the UI thread; onPreExecute shows the progress dialog and marks the
     * options menu as refreshing.
     */
    class SaveTask extends AsyncTask<Bitmap, Integer, String> {

        @Override
        protected String doInBackground(Bitmap... params) {
            return buildFilePath(params);
        }

        @Override
        protected void onPostExecute(String savedPath) {
            onSaved(savedPath);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            if (!optionsMenuRefreshing) {
                optionsMenuRefreshing = true;
                if (AppUtils2.isContextAlive(activity) && isAdded()) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        }

        protected String buildFilePath(final Bitmap[] params) {
            // The timestamp name is used only when no image path was given; saveBitmapToFile names
            // the file itself.
            String shortTimeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            if (imagePath == null || imagePath.length() == 0) {
                imagePath = BusinessCardApplication.imagePrefix + shortTimeStamp;
            }
            // params[0] is the resultBitmap passed in by the caller.
            return saveBitmapToFile(params[0]);
        }

        protected void onSaved(String filePath) {
            super.onPostExecute(filePath);
            dismissProgress();
            resetOptionsMenuFlag();
            // shareRequested and savedPath are stored before delivery. If the fragment is paused
            // now, goToFinalScreen returns early and onResume retries with the same path.
            shareRequested = true;
            savedPath = filePath;
            goToFinalScreen(filePath);
        }
    }

    /**
     * Writes the bitmap as a PNG to internal storage under appName, named by the current time in
     * milliseconds, and returns it as a file URI string.
     */
    private String saveBitmapToFile(Bitmap mBMP) {
        String shortTimeStamp = "" + System.currentTimeMillis();
        shortTimeStamp = Long.valueOf(shortTimeStamp).toString();
        return FileUtils2.toFileUriString(FileUtils2.saveBitmapToInternal(activity, mBMP, BusinessCardApplication.appName, shortTimeStamp, Bitmap.CompressFormat.PNG));
    }

    private void resetOptionsMenuFlag() {
        // After 500 ms, clears the flag and rebuilds the options menu.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                optionsMenuRefreshing = false;
                if (AppUtils2.isContextAlive(activity) && isAdded()) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        }, 500);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Rebuilds the mask without the preview before every bitmap is recycled.
        redrawCanvas(true);
        if (this.workingBitmap != null) {
            this.workingBitmap.recycle();
            this.workingBitmap = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (this.originalBitmap != null) {
            this.originalBitmap.recycle();
            this.originalBitmap = null;
        }
        if (this.maskBitmap != null) {
            this.maskBitmap.recycle();
            this.maskBitmap = null;
        }
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
    }

    /**
     * Builds resultBitmap from the mask in the background, then starts the save on the UI thread.
     */
    class MaskTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return buildMask(params);
        }

        @Override
        protected void onPostExecute(Void v) {
            onMaskDone(v);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            optionsMenuRefreshing = true;
            if (AppUtils2.isContextAlive(activity) && isAdded()) {
                activity.supportInvalidateOptionsMenu();
            }
        }

        protected Void buildMask(final Void[] params) {
            if (maskBitmap == null) {
                return null;
            }
            try {
                // In restore mode the mask still holds the preview. It is rebuilt without it, and
                // the clear that follows wipes the original drawn just before, so the mask ends up
                // as srcBMP.
                if (eraserMode == 2) {
                    redrawCanvas(true);
                    Bitmap srcBMP = maskBitmap.copy(maskBitmap.getConfig(), false);
                    maskCanvas.drawBitmap(originalBitmap, 0, 0, null);
                    maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    maskCanvas.drawBitmap(srcBMP, 0, 0, null);
                }
                // When the working image was scaled down, the mask's transparency is applied to
                // the full-size source. surfaceMask becomes opaque white where the mask is
                // transparent and clear elsewhere, stretched to source size, and drawing it with
                // DST_OUT over a copy of the source removes the erased areas. For example, a
                // 1080x540 mask is stretched about 1.85 times onto a 2000x1000 source.
                if (sourceScaled) {
                    try {
                        Bitmap surfaceMask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
                        Canvas canvasScaleMask = new Canvas(surfaceMask);
                        Paint paintSurfaceTmp = new Paint();
                        paintSurfaceTmp.setColor(Color.argb(255, 255, 255, 255));
                        Rect srcRectTmp = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                        Rect dstRectTmp = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                        canvasScaleMask.drawRect(dstRectTmp, paintSurfaceTmp);
                        paintSurfaceTmp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        canvasScaleMask.drawBitmap(maskBitmap, srcRectTmp, dstRectTmp, paintSurfaceTmp);
                        resultBitmap = null;
                        resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
                        Canvas canvasResult = new Canvas(resultBitmap);
                        canvasResult.drawBitmap(sourceBitmap, 0, 0, null);

                        Paint paintTmp = new Paint();
                        paintTmp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        canvasResult.drawBitmap(surfaceMask, 0, 0, paintTmp);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } else {
                    // Without scaling, the mask already has the source's size, so a copy of the
                    // mask is the result.
                    resultBitmap = null;
                    resultBitmap = maskBitmap.copy(maskBitmap.getConfig(), true);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }

        /**
         * Hides the progress dialog and goes on to the permission check and the save.
         */
        protected void onMaskDone(Void v) {
            super.onPostExecute(v);
            dismissProgress();
            saveWithPermissions();
        }
    }

    /**
     * Runs one flood fill. onPreExecute undoes the previous fill when a refill is pending, the
     * background step clears the matching region of maskBitmap, and onFillDone records it as a
     * history entry.
     */
    class FloodFillTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return floodFillInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Integer[] progress) {
            onFillProgress(progress);
        }

        @Override
        protected void onPostExecute(Void param) {

            onFillDone(param);
        }

        @Override
        protected void onCancelled(Void param) {
            onFillCancelled(param);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            if (undoPending) {
                undoAutoFill();
            }
        }

        protected Void floodFillInBackground(final Void[] params) {
            final Point startPt = new Point(selectedX, selectedY);
            // The seed colour is read after any undo, so a refill starts from the restored colour.
            final int targetColor = maskBitmap.getPixel(selectedX, selectedY);
            floodFill(maskBitmap, startPt, targetColor, Color.TRANSPARENT);
            return null;
        }

        protected void onFillDone(Void param) {
            super.onPostExecute(param);
            // pixelSelected is false when the seed was transparent, and then no entry is added.
            if (pixelSelected) {
                commitStroke();
                // A fill starts a new branch of history, so redo entries are dropped and undo is
                // enabled.
                clearRedoHistory();
                if (AppUtils2.isContextAlive(activity) && isAdded()) {
                    activity.setUndoAlpha(1.0f);
                    activity.setRedoAlpha(0.5f);
                }
            }
            dismissProgress();
        }

        protected void onFillProgress(Integer[] progress) {
            super.onProgressUpdate(progress);
        }

        protected void onFillCancelled(Void param) {
            super.onCancelled(param);
        }
    }

    private void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * A single dialog is created on first use, cannot be cancelled and is reused; it is shown only
     * while the activity is alive.
     */
    private void showProgress() {
        if (AppUtils2.isContextAlive(activity)) {
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(activity);
                this.progressDialog.setMessage(getString(R.string.please_wait));
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            } else if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the dialog does not outlive the fragment.
        dismissProgress();
        super.onDestroy();
    }

    private void showSnackbar(String message) {
        try {
            // The snackbar is anchored to bgImageView, and any failure is only logged.
            Snackbar.make(bgImageView, message, Snackbar.LENGTH_LONG).show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Cleared in onPause and set in onResume; processPendingImage and goToFinalScreen do nothing
     * while it is false.
     */
    boolean forceDraw = true;
}
