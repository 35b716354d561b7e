/*
 * Hosts a list of stickers drawn above the layout's child views and lets the user select, drag,
 * pinch-zoom, rotate and tint them, with an optional border, corner icons, a dashed grid and snap
 * guides around the selected one. Touches flow from onInterceptTouchEvent, which intercepts a
 * gesture whose down lands on an icon or sticker, into onTouchEvent and the handleActionDown,
 * handleActionMove and handleActionUp steps. Those steps switch actionMode and rebuild
 * currentSticker's matrix from the downMatrix snapshot. The fields lastDownX/lastDownY, midPoint
 * and workMatrix and the small float buffers are shared scratch state, so the finders and helpers
 * rely on the order in which the handlers call them. Public step helpers rotate or scale the
 * current sticker about its mapped center, and addSticker defers placement until the view is laid
 * out.
 */
package com.talrono.obshapecrop.ui.view.sticker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import com.digitalvideobusinesscardmakes.R;
import unnamed.CircleSticker;
import unnamed.DrawableSticker;
import androidx.core.view.MotionEventCompat;
import unnamed.Sticker;
import unnamed.StickerUtils;
import androidx.core.view.ViewCompat;

public class ObCShapeStickerView extends FrameLayout {

    private static final String TAG = "StickerView";

    /** Width and height of the canvas. */
    private int viewWidth;
    /**
     * Refreshed from the canvas size on every drawStickers pass.
     */
    private int viewHeight;

    /** Show/hide all UI(strokes and icons) on stickers. */
    private boolean showIcons;
    /**
     * Both are read from XML attributes; when both are false, drawStickers skips the whole
     * selection overlay, including the grid and rotation guides.
     */
    private boolean showBorder;

    /** Center line of canvas. */
    private Paint centerLinePaint = new Paint();

    /**
     * Cleared at the start of every down, move and up handler and set again only by snapRotation,
     * so the dashed guides show only after a two-finger move whose angle fell into a snap window.
     */
    private boolean showRotationGuide = false;

    /** show Grid */
    private boolean showGrid = false;

    /** Grid paint. */
    private Paint gridPaint = new Paint();

    /** Guide paint. */
    private Paint guidePaint = new Paint();

    /** Reference width used by getScaleX(). */
    public float scaleFactorX = 0;

    /** Reference height used by getScaleY(). */
    public float scaleFactorY = 0;

    /** sticker type */
    private int stickerType = -1;

    /**
     * Plain public tag stored by setUniqueName; nothing in this class reads it.
     */
    public String uniqueName = "";

    /**
     * Callbacks fired from the touch handlers and from placeSticker; every call is skipped while
     * no listener is set.
     */
    public interface OnStickerOperationListener {

        /**
         * Fired by handleActionDown whenever a sticker ends up selected, and again by
         * handleActionUp when the gesture turns out to be a tap.
         */
        void onStickerTouchedDown(Sticker sticker);

        /**
         * Fired on a tap whose up comes less than minClickDelayTime milliseconds after the
         * previous up.
         */
        void onStickerDoubleTapped(Sticker sticker);

        /**
         * Fired by handleActionUp when the gesture is still in drag mode at the up, i.e. it was
         * not turned into a tap, and interaction is not blocked.
         */
        void onStickerDragFinished(Sticker sticker);

        /**
         * Fired on ACTION_POINTER_UP when a two-finger zoom on the current sticker was in
         * progress.
         */
        void onStickerZoomFinished(Sticker sticker);

        /**
         * Fired by placeSticker right after the sticker joins the list, before the run of
         * scaleUpSlightly steps is applied.
         */
        void onStickerAdded(Sticker sticker);

    }

    /**
     * Values compared with CircleSticker.getShapeType() in drawStickers to choose which mapped
     * corner an icon sits on: 0 uses the first bound point, 1 the second, 2 the third and 3 the
     * fourth.
     */
    private static final int BORDER_ICON_ROOT = 0;

    private static final int BORDER_ICON_VERTICAL_FLIP = 1;

    private static final int BORDER_ICON_SCALE = 2;

    private static final int BORDER_ICON_DELETE_AND_FLIP = 3;

    /**
     * Drawing order: the last element is painted on top, findStickerAt scans from the end so the
     * topmost sticker wins, and bringToFrontCurrentSticker moves a touched sticker to the end.
     */
    private final List<Sticker> stickers = new ArrayList<>();

    /**
     * Hit-tested by findIconAt in list order; the constructor empties it, so no icons exist until
     * setIcons is called.
     */
    private final List<CircleSticker> icons = new ArrayList<>( 4 );

    private final Paint borderPaint = new Paint();

    /**
     * Holds the view's edges in parent coordinates, updated only when layout reports a change.
     */
    private final RectF viewBounds = new RectF();

    private final Matrix stickerMatrix = new Matrix();

    /**
     * Snapshot of the current sticker's matrix at the first down and again at the second finger's
     * down; every move rebuilds from it, so transforms do not pile up from one move event to the
     * next.
     */
    private final Matrix downMatrix = new Matrix();

    /**
     * Scratch matrix shared by the gesture handler and the step helpers; snapRotation post-rotates
     * it before it is copied into the sticker.
     */
    private final Matrix workMatrix = new Matrix();

    /**
     * Four mapped corners as x,y pairs (x1,y1 … x4,y4), filled by getStickerPoints on each draw of
     * the overlay.
     */
    private final float[] borderCorners = new float[8];

    /**
     * Unmapped bound points handed to Sticker.getBoundPoints before they are mapped into
     * borderCorners.
     */
    private final float[] tempPoints = new float[8];

    /**
     * Output buffer for Sticker.mapCenterPoint; overwritten by each center lookup.
     */
    private final float[] mappedCenter = new float[2];

    /**
     * Shared by hit tests and center mapping, so its contents are only meaningful right after the
     * call that filled it.
     */
    private final float[] touchPoint = new float[2];

    /**
     * Movement threshold in pixels scaled for screen density; an up closer than this on both axes
     * to the down point counts as a tap.
     */
    private final int touchSlop;

    /**
     * Icon hit by the current down; it receives move and up events while actionMode is MODE_ICON,
     * and the selection stays on the sticker chosen before the touch.
     */
    private CircleSticker handlingIcon;

    /**
     * When true, isInteractionBlocked returns true regardless of which sticker is selected.
     */
    private boolean locked;

    /**
     * When true, drags and every step helper call constrainStickerToBounds after changing the
     * matrix.
     */
    private boolean constrainInside;

    /**
     * Selected sticker and target of all transforms and of the overlay; set by a touch down,
     * placeSticker and setCurrentSticker, and set to null by a down on empty space.
     */
    private Sticker currentSticker;

    private boolean bringToFrontCurrentSticker;

    private OnStickerOperationListener onStickerOperationListener;

    /**
     * Coordinates of the last down; findIconAt and findStickerAt read these instead of taking
     * arguments, so they must be written first, as onInterceptTouchEvent and handleActionDown do.
     */
    private float lastDownX, lastDownY;

    /**
     * Filled by constrainStickerToBounds with the sticker's center in view coordinates.
     */
    private PointF centerPoint = new PointF();
    /**
     * Pivot for zoom and for the step helpers: the sticker center after a single-finger down or
     * getStickerCenter, the finger midpoint after a second finger goes down; midPoint(event) and
     * getStickerCenter both return this same object.
     */
    private PointF midPoint = new PointF();
    /**
     * Distance from the sticker center to the finger on a single-finger down, replaced by the
     * finger spacing on a second-finger down; a zoom divides the new spacing by it.
     */
    private float startDistance = 0f;
    /**
     * Paired with startDistance: the current angle minus this value is the rotation applied during
     * a zoom.
     */
    private float startAngle = 0f;
    /**
     * Holds one of the MODE_ constants below.
     */
    private int actionMode = 0;

    /**
     * Uptime of the previous up of any kind, used for double-tap detection.
     */
    private long lastClickTime = 0;
    /**
     * Double-tap window in milliseconds.
     */
    private int minClickDelayTime = 200;

    /**
     * Gesture states: every down starts in DRAG, a down on an icon switches to ICON, a second
     * finger over the current sticker switches to ZOOM, a short motionless up becomes CLICK, and
     * every up or pointer-up returns to NONE.
     */
    private static final int MODE_NONE = 0;

    private static final int MODE_DRAG = 1;

    private static final int MODE_ZOOM_WITH_TWO_FINGER = 2;

    private static final int MODE_ICON = 3;

    private static final int MODE_CLICK = 4;

    /**
     * Read from the borderAlpha attribute with a default of 3; borderPaint and centerLinePaint
     * read the same attribute separately with a default of 255.
     */
    private int borderAlpha;

    public ObCShapeStickerView(Context context, AttributeSet attrs) {
        this( context, attrs, 0 );
    }

    /**
     * Reads the XML attributes, configures the four paints and empties the icon list; the finally
     * block recycles the TypedArray even if reading an attribute throws.
     */
    public ObCShapeStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );

        this.touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes( attrs, R.styleable.ObCShapeStickerView );
            this.showIcons = a.getBoolean( R.styleable.ObCShapeStickerView_showIcons, false );
            this.showBorder = a.getBoolean( R.styleable.ObCShapeStickerView_showBorder, false );
            this.bringToFrontCurrentSticker = a.getBoolean( R.styleable.ObCShapeStickerView_bringToFrontCurrentSticker, false );
            this.borderAlpha = a.getInteger( R.styleable.ObCShapeStickerView_borderAlpha, 3 );

            borderPaint.setAntiAlias( true );
            // The border stroke width comes from an integer attribute in pixels, 5 when unset.
            borderPaint.setColor( a.getColor( R.styleable.ObCShapeStickerView_borderColor, Color.BLACK ) );
            borderPaint.setAlpha( a.getInteger( R.styleable.ObCShapeStickerView_borderAlpha, 255 ) );
            borderPaint.setStyle( Paint.Style.STROKE );
            borderPaint.setStrokeWidth( a.getInteger( R.styleable.ObCShapeStickerView_borderWidth1, 5 ) );
            borderPaint.setAntiAlias( true );

            // Solid red lines used by drawGrid for the centered crosshair.
            centerLinePaint.setAntiAlias( true );
            centerLinePaint.setStrokeWidth( 3.0f );
            centerLinePaint.setColor( Color.RED );
            centerLinePaint.setAlpha( a.getInteger( R.styleable.ObCShapeStickerView_borderAlpha, 255 ) );
            centerLinePaint.setStyle( Paint.Style.FILL_AND_STROKE );
            centerLinePaint.setAntiAlias( true );

            // setColor replaces the alpha set just before it, so the dashed grid (10 px on, 5 px
            // off) ends up translucent red at alpha 50.
            gridPaint.setAlpha( 255 );
            gridPaint.setStrokeWidth( 2.0f );
            gridPaint.setColor( Color.argb( 50, 255, 0, 0 ) );
            gridPaint.setStyle( Paint.Style.FILL_AND_STROKE );
            gridPaint.setPathEffect( new DashPathEffect( new float[]{10, 5}, 0 ) );

            // Opaque red dashed lines drawn by drawRotationGuides.
            guidePaint.setAlpha( 255 );
            guidePaint.setStrokeWidth( 2.0f );
            guidePaint.setColor( Color.RED );
            guidePaint.setStyle( Paint.Style.FILL_AND_STROKE );
            guidePaint.setPathEffect( new DashPathEffect( new float[]{10, 5}, 0 ) );

            clearIcons();
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * Swallows any Throwable and only prints it; it does not request a redraw, so icons already on
     * screen stay until the next draw.
     */
    public void clearIcons() {
        try {
            icons.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int getStickerType() {
        return stickerType;
    }

    public void setStickerType(int type) {
        this.stickerType = type;
    }

    /**
     * The bounds are updated only when the layout really changed, and are kept in parent
     * coordinates as onLayout supplies them.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout( changed, left, top, right, bottom );
        if (changed) {
            viewBounds.left = left;
            viewBounds.top = top;
            viewBounds.right = right;
            viewBounds.bottom = bottom;
        }
        Log.i( TAG, "onLayout() ->" + viewBounds );
    }

    /** Draw sticker on view */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so stickers and their overlay always appear above the layout's
        // child views.
        super.dispatchDraw( canvas );
        drawStickers( canvas );
    }

    /**
     * Layers are drawn in this order: all stickers in list order, then, for the selected sticker
     * with border or icons enabled, the rotation guides, the grid, the border and the icons. The
     * grid therefore shows only while a sticker is selected.
     */
    protected void drawStickers(Canvas canvas) {
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();

        // ---stickers---
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get( i );
            if (sticker != null) {
                sticker.draw( canvas );
            }
        }

        if (currentSticker != null && (showBorder || showIcons)) {
            // Maps the sticker's bound points through its matrix into view coordinates, so the
            // border and icons follow rotation and scale.
            getStickerPoints( currentSticker, borderCorners );
            Log.i( TAG, "Rotation : " + currentSticker.getRotationAngle() );

            float x1 = borderCorners[0];
            float y1 = borderCorners[1];
            float x2 = borderCorners[2];
            float y2 = borderCorners[3];
            float x3 = borderCorners[4];
            float y3 = borderCorners[5];
            float x4 = borderCorners[6];
            float y4 = borderCorners[7];

            Log.i( TAG, "showBorder : " + showBorder );

            if (showRotationGuide) {
                drawRotationGuides( canvas, borderCorners );
            }

            if (showGrid) {
                drawGrid( canvas );
            }

            // The lines join corners 1–2, 1–3, 2–4 and 4–3, so corners 1 and 4 are diagonal
            // opposites and the outline is closed.
            if (showBorder) {
                canvas.drawLine( x1, y1, x2, y2, borderPaint );
                canvas.drawLine( x1, y1, x3, y3, borderPaint );
                canvas.drawLine( x2, y2, x4, y4, borderPaint );
                canvas.drawLine( x4, y4, x3, y3, borderPaint );
            }
            // Icons are hidden while interaction is blocked. Their rotation is the direction from
            // corner 3 to corner 4: for corners (0,100) and (200,100), atan2(0, 200) gives 0°, and
            // for (0,0) to (0,200) it gives 90°.
            if (showIcons && !isInteractionBlocked()) {
                float rotation = computeAngle( x4, y4, x3, y3 );

                for (int i = 0; i < icons.size(); i++) {
                    CircleSticker icon = icons.get( i );
                    // An icon whose type is outside 0..3 is not repositioned and keeps the center
                    // and matrix it had before.
                    int iconIndex = icon.getShapeType();

                    switch (iconIndex) {
                        case BORDER_ICON_ROOT:
                            configureIcon( icon, x1, y1, rotation );
                            break;

                        case BORDER_ICON_VERTICAL_FLIP:
                            configureIcon( icon, x2, y2, rotation );
                            break;

                        case BORDER_ICON_SCALE:
                            configureIcon( icon, x3, y3, rotation );
                            break;

                        case BORDER_ICON_DELETE_AND_FLIP:
                            configureIcon( icon, x4, y4, rotation );
                            break;
                    }
                    // A fully transparent paint is handed to drawCircleSticker; a new one is
                    // allocated for each icon on each draw.
                    Paint p = new Paint( Paint.ANTI_ALIAS_FLAG );
                    p.setColor( Color.TRANSPARENT );
                    icon.drawCircleSticker( canvas, p );
                }
            }
        }
    }

    //--DRAW GRID ---

    private void drawGrid(Canvas canvas) {
        // Draws a crosshair through the canvas center, then 11 dashed lines each way at tenths of
        // the size: for a width of 1080, w is 108 and vertical lines fall at 0, 108 … 1080. The
        // crosshair uses integer halves, so a height of 1081 places it at 540.
        Log.e( TAG, "Show Grid" );
        //draw center lines/crosshair

        //horizontal line
        canvas.drawLine( 0, canvas.getHeight() / 2, canvas.getWidth(), canvas.getHeight() / 2, centerLinePaint );
        // vertical line
        canvas.drawLine( canvas.getWidth() / 2, 0, canvas.getWidth() / 2, canvas.getHeight(), centerLinePaint );

        float w = canvas.getWidth() / (float) 10;
        float h = canvas.getHeight() / (float) 10;

        //draws vertical lines
        for (int i = 0; i <= 10; i++) {
            canvas.drawLine( (i * w), 0, (i * w), canvas.getHeight(), gridPaint );

        }

        //draw horizontal lines
        for (int i = 0; i <= 10; i++) {
            canvas.drawLine( 0, (i * h), canvas.getWidth(), (i * h), gridPaint );

        }

    }

    /** Configure the icon position */
    protected void configureIcon(CircleSticker icon, float x, float y, float rotation) {
        // The center is kept for hit testing. The matrix turns the icon about its own middle and
        // then shifts it so that middle lands on (x, y): a 60×60 icon at corner (200,300) rotates
        // about (30,30) and then moves by (170,270).
        icon.setCenterX( x );
        icon.setCenterY( y );
        icon.getMatrix().reset();
        icon.getMatrix().postRotate( rotation, icon.getWidth() / 2, icon.getHeight() / 2 );
        icon.getMatrix().postTranslate( x - icon.getWidth() / 2, y - icon.getHeight() / 2 );
    }

    /**
     * Decides only on ACTION_DOWN. It records the down point for the finders and intercepts when
     * that point hits an icon or any sticker, so child views never see such a gesture. While
     * blocked, the default behavior applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isInteractionBlocked()) {
            return super.onInterceptTouchEvent( ev );
        }

        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onInterceptTouchEvent( ev );
        }

        lastDownX = ev.getX();
        lastDownY = ev.getY();

        return (findIconAt() != null || findStickerAt() != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false from ACTION_DOWN declines the whole gesture, so no later events of it
        // arrive here.
        switch (MotionEventCompat.getActionMasked( event )) {
            case MotionEvent.ACTION_DOWN:
                if (!handleActionDown( event )) {
                    return false;
                }
                break;

            // Move events are ignored while blocked; otherwise each one triggers a redraw.
            case MotionEvent.ACTION_MOVE:
                if (!isInteractionBlocked()) {
                    handleActionMove( event );
                    invalidate();
                }
                break;

            // Runs even while blocked, so the mode and click time are always reset.
            case MotionEvent.ACTION_UP:
                handleActionUp( event );
                break;

            // The spacing, angle and midpoint of the first two pointers are always recorded. Zoom
            // starts only when the second pointer lies inside the current sticker and no icon is
            // at the first down point, since findIconAt reads lastDownX/lastDownY rather than the
            // second pointer.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!isInteractionBlocked()) {
                    startDistance = distanceBetween( event );
                    startAngle = angleBetween( event );
                    midPoint = midPoint( event );

                    if (currentSticker != null
                            && isPointInSticker( currentSticker, event.getX( 1 ), event.getY( 1 ) )
                            && findIconAt() == null) {
                        // Re-snapshots the matrix so the zoom builds on wherever the drag left the
                        // sticker.
                        downMatrix.set( currentSticker.getMatrix() );
                        actionMode = MODE_ZOOM_WITH_TWO_FINGER;
                    }
                }
                break;

            // Ends the gesture: with the mode at NONE, moving the remaining finger afterwards
            // changes nothing until a new down.
            case MotionEvent.ACTION_POINTER_UP:
                if (!isInteractionBlocked()) {
                    if (actionMode == MODE_ZOOM_WITH_TWO_FINGER && currentSticker != null
                            && onStickerOperationListener != null) {
                        onStickerOperationListener.onStickerZoomFinished( currentSticker );
                    }
                    actionMode = MODE_NONE;
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * The pivot, distance and angle are computed against the sticker selected before this touch,
     * the one whose icons are on screen, before any new selection is made. Returns false when
     * neither an icon nor a sticker is hit.
     */
    protected boolean handleActionDown(MotionEvent event) {
        showGrid = false;
        showRotationGuide = false;
        actionMode = MODE_DRAG;
        lastDownX = event.getX();
        lastDownY = event.getY();
        midPoint = getStickerCenter();
        startDistance = computeDistance( midPoint.x, midPoint.y, lastDownX, lastDownY );
        startAngle = computeAngle( midPoint.x, midPoint.y, lastDownX, lastDownY );
        // A blocked state disables icons; hitting an icon keeps the previous selection instead of
        // hit-testing stickers.
        handlingIcon = isInteractionBlocked() ? null : findIconAt();
        if (handlingIcon != null) {
            actionMode = MODE_ICON;
            handlingIcon.onStickerTouchDown( this, event );
        } else {
            // Replaces the selection with the topmost sticker under the finger; a miss sets it to
            // null, which deselects.
            currentSticker = findStickerAt();
        }

        if (currentSticker != null) {
            downMatrix.set( currentSticker.getMatrix() );
            // Removing and re-adding moves the sticker to the end of the list, so it is drawn last
            // and found first.
            if (bringToFrontCurrentSticker) {
                stickers.remove( currentSticker );
                stickers.add( currentSticker );
            }
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerTouchedDown( currentSticker );
            }
        }
        if (handlingIcon == null && currentSticker == null) {
            return false;
        }
        invalidate();
        return true;
    }

    /**
     * A tap is a down and up in drag mode with a sticker selected and movement below touchSlop on
     * both axes: with touchSlop 24, a down at (100,100) and an up at (110,95) differ by 10 and 5,
     * so it counts. It becomes a double tap when the previous up was under 200 ms earlier.
     */
    protected void handleActionUp(MotionEvent event) {
        showGrid = false;
        showRotationGuide = false;
        long eventTime = SystemClock.uptimeMillis();
        if (actionMode == MODE_ICON && handlingIcon != null && currentSticker != null) {
            handlingIcon.onStickerTouchUp( this, event );
        }
        if (actionMode == MODE_DRAG
                && Math.abs( event.getX() - lastDownX ) < touchSlop
                && Math.abs( event.getY() - lastDownY ) < touchSlop
                && currentSticker != null) {
            actionMode = MODE_CLICK;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerTouchedDown( currentSticker );
            }

            if (eventTime - lastClickTime < minClickDelayTime) {
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerDoubleTapped( currentSticker );
                }
            }

        }
        // A tap has already switched the mode to CLICK, so only real drags reach this callback.
        if (actionMode == MODE_DRAG && !isInteractionBlocked() && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDragFinished( currentSticker );
            invalidate();
        }
        actionMode = MODE_NONE;
        // Updated on every up, so a double tap compares against the previous up whether or not
        // that one was a tap.
        lastClickTime = eventTime;
    }

    /**
     * Each move recomputes the transform from the down snapshot plus the total motion since the
     * down, so skipped or coalesced move events cause no drift.
     */
    protected void handleActionMove(MotionEvent event) {
        showGrid = false;
        showRotationGuide = false;
        switch (actionMode) {
            case MODE_DRAG:
                if (currentSticker != null) {

                    workMatrix.set( downMatrix );
                    workMatrix.postTranslate( event.getX() - lastDownX, event.getY() - lastDownY );
                    currentSticker.setMatrix( workMatrix );
                    Log.e( TAG, " Center X : " + centerPoint.x + " Center Y : " + centerPoint.y );
                    // The grid is drawn on the redraw that onTouchEvent requests after this move.
                    showGrid = true;
                    if (constrainInside) {
                        // Runs after setMatrix, so it shifts the sticker's own matrix rather than
                        // workMatrix.
                        constrainStickerToBounds( currentSticker );
                    }
                }
                break;

            // Scale is newDistance/startDistance about the midpoint captured on the second
            // finger's down: fingers that start 200 px apart and are now 300 px apart give 1.5.
            // The angle change rotates about the same pivot.
            case MODE_ZOOM_WITH_TWO_FINGER:
                if (currentSticker != null) {
                    float newDistance = distanceBetween( event );
                    float newAngle = angleBetween( event );

                    workMatrix.set( downMatrix );
                    workMatrix.postScale( newDistance / startDistance, newDistance / startDistance, midPoint.x, midPoint.y );
                    workMatrix.postRotate( newAngle - startAngle, midPoint.x, midPoint.y );

                    // Both arguments receive the same angle, read from workMatrix; snapRotation
                    // may add a correcting rotation to workMatrix before it is applied, so
                    // snapping shows on this same frame.
                    float currentAngle = currentSticker.calcRotation( workMatrix );
                    snapRotation( currentAngle, currentSticker.calcRotation( workMatrix ) );
                    currentSticker.setMatrix( workMatrix );

                }
                break;

            // Icon drags are passed to the icon itself and need a selected sticker.
            case MODE_ICON:
                if (currentSticker != null && handlingIcon != null) {
                    handlingIcon.onStickerTouchMove( this, event );
                }
                break;

        }
    }

    /**
     * Keeps only the sticker's center inside the view, so up to half the sticker may still hang
     * off an edge. The center is mapped into view coordinates and shifted back by the overshoot:
     * with a width of 1080 and a center x of 1200, the sticker moves by -120.
     */
    protected void constrainStickerToBounds(Sticker sticker) {
        int width = getWidth();
        int height = getHeight();

        //Get Position of center in relative to VIEW
        sticker.mapCenterPoint( centerPoint, mappedCenter, touchPoint );
        float xOffset = 0f;
        float yOffset = 0f;

        // check horizontal bounds
        if (centerPoint.x < 0) {
            xOffset = -centerPoint.x;
        } else if (centerPoint.x > width) {
            xOffset = width - centerPoint.x;
        }

        // check vertical bounds
        if (centerPoint.y < 0) {
            yOffset = -centerPoint.y;
        } else if (centerPoint.y > height) {
            yOffset = height - centerPoint.y;
        }

        sticker.getMatrix().postTranslate( xOffset, yOffset );
    }

    /**
     * Returns the first icon, in list order, whose center lies within twice its radius of the last
     * down point, compared as squared distances. With a radius of 30, an offset of (36,48) gives
     * 3600 against 60² = 3600 and still hits.
     */
    protected CircleSticker findIconAt() {
        for (CircleSticker icon : icons) {
            float x = icon.getCenterX() - lastDownX;
            float y = icon.getCenterY() - lastDownY;
            float distance = x * x + y * y;
            double radius = icon.getRadius() + icon.getRadius();
            if (distance <= Math.pow( radius, 2 )) {
                return icon;
            }
        }
        return null;
    }

    /** Find the topmost sticker under the last touch point. */
    protected Sticker findStickerAt() {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (isPointInSticker( stickers.get( i ), lastDownX, lastDownY )) {
                return stickers.get( i );
            }
        }
        return null;
    }

    /**
     * Writes the point into the shared touchPoint buffer before asking the sticker, which
     * overwrites whatever that buffer held.
     */
    protected boolean isPointInSticker(Sticker sticker, float x, float y) {
        touchPoint[0] = x;
        touchPoint[1] = y;
        return sticker.contains( touchPoint );
    }

    /**
     * Writes into and returns the shared midPoint field, so callers receive the same object; with
     * fewer than two pointers it becomes (0,0).
     */
    protected PointF midPoint(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            midPoint.set( 0, 0 );
            return midPoint;
        }
        float x = (event.getX( 0 ) + event.getX( 1 )) / 2f;
        float y = (event.getY( 0 ) + event.getY( 1 )) / 2f;
        midPoint.set( x, y );
        return midPoint;
    }

    /**
     * Overwrites midPoint with the selected sticker's center in view coordinates, or (0,0) when
     * nothing is selected; the step helpers call it first so their pivot is current.
     */
    protected PointF getStickerCenter() {
        if (currentSticker == null) {
            midPoint.set( 0, 0 );
            return midPoint;
        }
        currentSticker.mapCenterPoint( midPoint, mappedCenter, touchPoint );
        return midPoint;
    }

    /**
     * Turns the selected sticker 0.1° about its center; with the view's y axis pointing down, a
     * positive postRotate turns clockwise on screen. The angle check inside the log call only
     * affects the log text.
     */
    public void rotateSlightlyClockwise() {
        getStickerCenter();
        if (!isInteractionBlocked() && currentSticker != null) {
            workMatrix.set( currentSticker.getMatrix() );
            float currentAngle = currentSticker.getRotationAngle();
            Log.e( "StickerView", " Angle : " + currentAngle + " ********* " + midPoint.x + " ********* " + midPoint.y + "isValidForRotate : " + (Math.round( currentAngle ) >= 0 && Math.round( currentAngle ) <= 180) );
            workMatrix.postRotate( (float) (0.1), midPoint.x, midPoint.y );
            currentSticker.setMatrix( workMatrix );
            showGrid = true;
            if (constrainInside) {
                constrainStickerToBounds( currentSticker );
            }
            invalidate();
        }
    }

    /**
     * Same as the clockwise step but with -0.1°.
     */
    public void rotateSlightlyCounterClockwise() {
        getStickerCenter();
        if (!isInteractionBlocked() && currentSticker != null) {
            workMatrix.set( currentSticker.getMatrix() );
            float currentAngle = currentSticker.getRotationAngle();
            Log.e( "StickerView", " Angle : " + currentAngle + " ********* " + midPoint.x + " ********* " + midPoint.y + "isValidForRotate : " + (Math.round( currentAngle ) <= 0 && Math.round( currentAngle ) >= -180) );
            workMatrix.postRotate( (float) (-0.1), midPoint.x, midPoint.y );
            currentSticker.setMatrix( workMatrix );
            showGrid = true;
            if (constrainInside) {
                constrainStickerToBounds( currentSticker );
            }
            invalidate();
        }
    }

    /**
     * Rotates by the difference between the target and the current angle: from 30° to 90°,
     * postRotate receives 60.
     */
    public void rotateStickerTo(float finalAngle) {
        getStickerCenter();
        if (!isInteractionBlocked() && currentSticker != null) {
            workMatrix.set( currentSticker.getMatrix() );
            float currentAngle = currentSticker.getRotationAngle();
            workMatrix.postRotate( finalAngle - currentAngle, midPoint.x, midPoint.y );
            currentSticker.setMatrix( workMatrix );
            showGrid = true;
            if (constrainInside) {
                constrainStickerToBounds( currentSticker );
            }
            invalidate();
        }
    }

    /**
     * Multiplies the size by 1.01 about the sticker's center; unlike the rotation helpers it does
     * not turn on the grid. placeSticker chains 126 of these, about 1.01^126 ≈ 3.5.
     */
    public void scaleUpSlightly() {
        getStickerCenter();
        if (!isInteractionBlocked() && currentSticker != null) {
            workMatrix.set( currentSticker.getMatrix() );
            workMatrix.postScale( (float) (1.01), (float) (1.01), midPoint.x, midPoint.y );
            currentSticker.setMatrix( workMatrix );
            if (constrainInside) {
                constrainStickerToBounds( currentSticker );
            }
            invalidate();
        }
    }

    /**
     * Multiplies the size by 0.99 about the sticker's center.
     */
    public void scaleDownSlightly() {
        getStickerCenter();
        if (!isInteractionBlocked() && currentSticker != null) {
            workMatrix.set( currentSticker.getMatrix() );
            workMatrix.postScale( (float) (0.99), (float) (0.99), midPoint.x, midPoint.y );
            currentSticker.setMatrix( workMatrix );
            if (constrainInside) {
                constrainStickerToBounds( currentSticker );
            }
            invalidate();
        }
    }

    /**
     * Steps of ±10% about the center are not inverses of each other: one step up and one down
     * leaves 1.1 × 0.9 = 0.99 of the size.
     */
    public void scaleSticker(boolean isScaleUp) {
        getStickerCenter();
        if (!isInteractionBlocked() && currentSticker != null) {
            workMatrix.set( currentSticker.getMatrix() );

            if (isScaleUp) {
                workMatrix.postScale( (float) (1.1), (float) (1.1), midPoint.x, midPoint.y );
            } else {
                workMatrix.postScale( (float) (.9), (float) (.9), midPoint.x, midPoint.y );
            }

            currentSticker.setMatrix( workMatrix );
            if (constrainInside) {
                constrainStickerToBounds( currentSticker );
            }
            invalidate();
        }
    }

    /**
     * Angle in degrees from pointer 1 to pointer 0, or 0 with fewer than two pointers.
     */
    protected float angleBetween(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return computeAngle( event.getX( 0 ), event.getY( 0 ), event.getX( 1 ), event.getY( 1 ) );
    }

    /**
     * Returns the direction of the vector from (x2,y2) to (x1,y1) in degrees, between -180 and
     * 180: for (0,0) and (10,10) it gives atan2(-10,-10) = -135°.
     */
    protected float computeAngle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees( Math.atan2( y1 - y2, x1 - x2 ) );
    }

    protected float distanceBetween(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return computeDistance( event.getX( 0 ), event.getY( 0 ), event.getX( 1 ), event.getY( 1 ) );
    }

    /**
     * Euclidean distance computed in double: points 3 and 4 apart on the two axes give 5.
     */
    protected float computeDistance(float x1, float y1, float x2, float y2) {
        double x = (x1 - x2);
        double y = (y1 - y2);

        return (float) Math.sqrt( x * x + y * y );
    }

    /**
     * Runs transformSticker on every non-null sticker whenever the view's size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged( w, h, oldW, oldH );
        Log.e( TAG, "onSizeChanged()" );
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get( i );
            if (sticker != null) {
                transformSticker( sticker );
            }
        }
    }

    /**
     * Compares the view's width and height and requests a redraw; sticker matrices are not changed
     * here.
     */
    protected void transformSticker(Sticker sticker) {
        if (sticker == null) {
            Log.e( TAG, "transformSticker: the bitmapSticker is null or the bitmapSticker bitmap is null" );
            return;
        }

        float stickerMatrixWidth = getWidth();
        float stickerMatrixHeight = getHeight();
        int scaleType;

        float currentStickerWidth1 = sticker.getWidth();
        float currentStickerHeight1 = sticker.getHeight();

        if (stickerMatrixWidth < stickerMatrixHeight) {
            scaleType = -1;
        } else if (stickerMatrixWidth == stickerMatrixHeight) {
            scaleType = 0;
        } else {
            scaleType = 1;
        }
        invalidate();
    }

    /**
     * Acts only on drawable stickers that allow color change. MULTIPLY multiplies each channel by
     * the color, so white areas take the color fully and black stays black. When the color equals
     * the value tested below, the filter is removed and the drawable shows its own colors.
     */
    public void setStickerColor(Sticker sticker, int color) {

        if (sticker != null) {

            if (sticker instanceof DrawableSticker && sticker.isStickerColorChange()) {
                if (color != -9714276) {
                    sticker.setColor( color );
                    // Masking keeps the 24 RGB bits for the log, so 0xFF336699 prints as #336699.
                    Log.e( TAG, "updateSticker Color : " + String.format( "#%06X", (0xFFFFFF & color) ) );
                    sticker.getDrawable().setColorFilter( new PorterDuffColorFilter( color, PorterDuff.Mode.MULTIPLY ) );
                } else {
                    Log.e( TAG, "Getting default color." );
                    sticker.getDrawable().clearColorFilter();
                }
                invalidate();
            }
        }

    }

    /**
     * A hidden sticker gets alpha 0; a visible one maps its opacity percentage to 0..255, so 50
     * gives 50 × 255 / 100 = 127.5, cast down to 127.
     */
    public void setStickerVisibility(Sticker sticker) {

        if (sticker != null) {

            if (sticker instanceof DrawableSticker) {

                if (!sticker.isVisible()) {
                    sticker.getDrawable().setAlpha( 0 );
                } else {
                    DrawableSticker extendedSticker = (DrawableSticker) sticker;
                    Log.i( TAG, "setStickerVisibility: Opacity " + extendedSticker.getOpacity() );
                    sticker.getDrawable().setAlpha( (int) (extendedSticker.getOpacity() * 255 / 100) );
                }

                invalidate();
            }
        }

    }

    /**
     * Builds "#" plus six hex digits. Rounding nextFloat() × 15 yields 0..15, but 0 and 15 come up
     * half as often as the other digits because each covers only half a rounding interval.
     */
    public String getRandomColor() {
        Random obj = new Random();
        String rand;
        String[] rand_str = "0123456789ABCDEF".split( "" );

        rand = "#";
        for (int i = 0; i < 6; i++) {
            int pos = Math.round( obj.nextFloat() * 15 ); //from 0 to 15
            rand += rand_str[pos];
        }
        return rand;
    }

    /**
     * Gravity 1 sets none of the bits positionSticker tests (2, 4, 8, 16), so the sticker is
     * centered on both axes.
     */
    public ObCShapeStickerView addStickerWithGravity(Sticker sticker, int uniqueId) {
        int gravity = 1;
        return addSticker( sticker, uniqueId, gravity );
    }

    /**
     * Before layout the view reports zero width and height, so placement is posted to run later on
     * the UI thread; returns this so calls can be chained.
     */
    public ObCShapeStickerView addSticker(final Sticker sticker, final int uniqueId, final int gravity) {
        if (ViewCompat.isLaidOut( this )) {
            placeSticker( sticker, uniqueId, gravity );
        } else {
            post( new Runnable() {
                @Override
                public void run() {
                    placeSticker( sticker, uniqueId, gravity );
                }
            } );
        }

        return this;
    }

    /**
     * Order: place by gravity, shrink so the larger intrinsic side becomes 100 dp, select, tag,
     * tint, add, notify, then enlarge step by step. Any Throwable is only printed, so a failure
     * partway can leave the sticker selected but not in the list.
     */
    protected void placeSticker(Sticker sticker, final int uniqueId, final int gravity) {

        try {
            positionSticker( sticker, gravity );

            float width = StickerUtils.dpToPx( 100f );

            // Taking the smaller ratio fits the longer side: at density 3, 100 dp is 300 px, and a
            // 400×200 drawable gives 0.75 and 1.5, so 0.75 wins and it becomes 300×150.
            float scale = (width / (float) sticker.getDrawable().getIntrinsicWidth());
            float scaleHorizontal = (width / (float) sticker.getDrawable().getIntrinsicHeight());
            scale = scale > scaleHorizontal ? scaleHorizontal : scale;

            sticker.getMatrix().postScale( scale, scale, getWidth() / 2, getHeight() / 2 );

            currentSticker = sticker;
            sticker.setId( uniqueId );
            sticker.setStickerType( stickerType );

            setStickerColor( sticker, sticker.getColor() );

            // Visibility is applied only for sticker type 3.
            if (sticker.getStickerType() == 3) {
                setStickerVisibility( sticker );
            }

            stickers.add( sticker );
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerAdded( sticker );
            }

            // The inclusive bound gives 126 steps, about 3.5× in total, so the 300×150 example
            // ends near 1051×525. The steps do nothing when the new sticker is locked or hidden,
            // because isInteractionBlocked checks it.
            for (int i = 0; i <= 125; i++) {
                scaleUpSlightly();
            }

            invalidate();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shifts the sticker by a fraction of the free space on each axis. In a 1080×1920 view a
     * 200×200 sticker has 880×1720 free, so top-left gravity gives (220, 430) and the default
     * gives (440, 860). Top is tested before bottom and left before right, so setting both bits of
     * a pair acts like top or left.
     */
    protected void positionSticker(Sticker sticker, int gravity) {

        float width = getWidth();
        float height = getHeight();
        Log.i( TAG, "width: " + width + "\theight: " + height );
        Log.i( TAG, "obCShapeSticker width: " + sticker.getWidth() + "\theight: " + sticker.getHeight() );
        float offsetX = width - sticker.getWidth();
        float offsetY = height - sticker.getHeight();
        float offsetX1, offsetY1;

        // gravity bits: 2 = top, 16 = bottom, 4 = left, 8 = right
        if ((gravity & 2) > 0) {
            offsetY1 = offsetY / 4f; // a quarter of the free height
        } else if ((gravity & 0x10) > 0) {
            offsetY1 = offsetY * 0.75f; // three quarters of the free height
        } else {
            offsetY1 = offsetY / 2f; // default center
        }

        if ((gravity & 4) > 0) {
            offsetX1 = offsetX / 4f; // a quarter of the free width
        } else if ((gravity & 8) > 0) {
            offsetX1 = offsetX * 0.75f; // three quarters of the free width
        } else {
            offsetX1 = offsetX / 2f; // default center
        }

        Log.i( TAG, "(After) offsetX: " + offsetX1 + "\toffsetY: " + offsetY1 );

        sticker.getMatrix().postTranslate( offsetX1, offsetY1 );
    }

    public void setUniqueName(String newUniqueName) {
        uniqueName = newUniqueName;
    }

    /**
     * dst needs at least 8 floats; a null sticker yields all zeros. Otherwise the bound points are
     * mapped through the sticker's matrix into view coordinates.
     */
    public void getStickerPoints(Sticker sticker, float[] dst) {

        if (sticker == null) {
            Arrays.fill( dst, 0 );
            return;
        }
        sticker.getBoundPoints( tempPoints );
        sticker.mapPoints( dst, tempPoints );

    }

    /**
     * Returns the internal list itself, so changes made through it alter what is drawn and
     * hit-tested.
     */
    public List<Sticker> getAllSticker() {
        Log.e( TAG, "TEXT SIZE : " + stickers.size() );
        return stickers;
    }

    /**
     * Overrides View.getScaleX to return the view width divided by scaleFactorX: a width of 1080
     * against a reference of 540 gives 2.
     */
    public float getScaleX() {
        float viewWidth = getWidth();

        Log.e( TAG, "ScaleX : " + viewWidth / scaleFactorX );
        return viewWidth / scaleFactorX;
    }

    /**
     * Overrides View.getScaleY in the same way, using the height and scaleFactorY.
     */
    public float getScaleY() {

        float viewHeight = getHeight();

        Log.e( TAG, "ScaleY : " + viewHeight / scaleFactorY );
        return viewHeight / scaleFactorY;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /**
     * Selects the first sticker with a matching id and redraws. Each non-matching sticker checked
     * before it writes a log line. When no id matches, the selection is unchanged and nothing is
     * redrawn.
     */
    public void setCurrentSticker(int id) {
        if (stickers != null) {
            for (Sticker sticker : stickers) {
                if (sticker.getId() == id) {
                    currentSticker = sticker;
                    invalidate();
                    return;
                } else {
                    Log.d( TAG, "the obCShapeSticker is not in this StickerView" );
                }
            }
        }
    }

    /**
     * && binds tighter than ||, so the result is true when the view is locked, or when a selected
     * sticker is locked or hidden; with no selection only the view lock counts.
     */
    public boolean isInteractionBlocked() {
        return locked || currentSticker != null && (currentSticker.isLock() || !currentSticker.isVisible());
    }

    public int getMinClickDelayTime() {
        return minClickDelayTime;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Returns the internal list, so callers edit the live icon set.
     */
    public List<CircleSticker> getIcons() {
        return icons;
    }

    /**
     * Copies the given icons into the internal list and redraws so they appear at the selected
     * sticker's corners.
     */
    public void setIcons(List<CircleSticker> icons) {
        this.icons.clear();
        this.icons.addAll( icons );
        invalidate();
    }

    /**
     * Snaps to the nearest multiple of 45° when the angle, normalized to 0..360, lies within 5° of
     * it; gaps such as 6..39 clear the guide. For 0..180 the correction is target minus the
     * normalized angle: 87 gets +3 to 90. The upper windows use the second argument, which the
     * caller passes un-normalized: -137 normalizes to 223, and -(135 - 137) = +2 lands on -135.
     */
    private void snapRotation(float prev, float angle) {

        // map negative angles into the 0..360 range
        if (prev < 0) {
            prev = 360 - Math.abs( prev );
        }

        if (prev >= 0) {
            // snap to 0 degrees when within 5 degrees of it
            if (prev <= 5 &&
                    prev >= 0) {
                showRotationGuide = true;
                angle = (0 - prev);
                workMatrix.postRotate( angle, midPoint.x, midPoint.y);
            } else if ((prev >= 40 && prev <= 45) ||
                    (prev <= 50 && prev >= 45)) {
                showRotationGuide = true;
                angle = (45 - prev);
               workMatrix.postRotate( angle, midPoint.x, midPoint.y);
            } else if ((prev >= 85 && prev <= 90) ||
                    (prev <= 95 && prev >= 90)) {
                showRotationGuide = true;
                angle = (90 - prev);
                workMatrix.postRotate( angle, midPoint.x, midPoint.y);
            } else if ((prev >= 130 && prev <= 135) ||
                    (prev <= 140 && prev >= 135)) {
                showRotationGuide = true;
                angle = (135 - prev);
               workMatrix.postRotate( angle, midPoint.x, midPoint.y);
            } else if ((prev >= 175 && prev <= 180) ||
                    (prev <= 185 && prev >= 180)) {
                showRotationGuide = true;
                angle = (180 - prev);
               workMatrix.postRotate( angle, midPoint.x, midPoint.y);
            } else if ((prev >= 220 && prev <= 225) ||
                    (prev <= 230 && prev >= 225)) {
                showRotationGuide = true;
                angle = 0 - (135 - Math.abs( angle ));
               workMatrix.postRotate( angle, midPoint.x, midPoint.y);
            } else if ((prev >= 265 && prev <= 270) ||
                    (prev <= 275 && prev >= 270)) {
                showRotationGuide = true;
                angle = 0 - (90 - Math.abs( angle ));
                workMatrix.postRotate( angle, midPoint.x, midPoint.y);
            } else if ((prev >= 310 && prev <= 315) ||
                    (prev <= 320 && prev >= 315)) {
                showRotationGuide = true;
                angle = 0 - (45 - Math.abs( angle ));
                workMatrix.postRotate( angle, midPoint.x, midPoint.y);
            } else if (prev >= 355 && prev <= 360) {
                showRotationGuide = true;
                angle = 0 - (0 - Math.abs( angle ));
                workMatrix.postRotate( angle, midPoint.x, midPoint.y);
            } else {
                showRotationGuide = false;
            }
        }
    }

    /**
     * Uses the same windows as snapRotation, on the angle truncated to an integer (-2.7 becomes
     * -2, then 358). Each draws two dashed lines through the sticker's center: one between the
     * midpoints of edges 1–3 and 2–4, one between the midpoints of edges 1–2 and 3–4, each end
     * pushed 30 px outward to match that window's direction.
     */
    private void drawRotationGuides(Canvas canvas, float[] points) {

        int rotation = (int) currentSticker.getRotationAngle();

        if (rotation < 0) {
            rotation = 360 - Math.abs( rotation );
        }
        float x1 = points[0];
        float y1 = points[1];
        float x2 = points[2];
        float y2 = points[3];
        float x3 = points[4];
        float y3 = points[5];
        float x4 = points[6];
        float y4 = points[7];

        if (rotation >= 0 &&
                rotation <= 5 &&
                rotation >= 0) {
            canvas.drawLine( (x1 + x3) / 2 - 30, (y1 + y3) / 2 - 0, (x2 + x4) / 2 + 30, (y2 + y4) / 2 + 0, guidePaint );
            canvas.drawLine( (x1 + x2) / 2 - 0, (y1 + y2) / 2 - 30, (x3 + x4) / 2 + 0, (y3 + y4) / 2 + 30, guidePaint );
        } else if ((rotation >= 40 && rotation <= 45) ||
                (rotation <= 50 && rotation >= 45)) {
            canvas.drawLine( (x1 + x3) / 2 - 30, (y1 + y3) / 2 - 30, (x2 + x4) / 2 + 30, (y2 + y4) / 2 + 30, guidePaint );
            canvas.drawLine( (x1 + x2) / 2 + 30, (y1 + y2) / 2 - 30, (x3 + x4) / 2 - 30, (y3 + y4) / 2 + 30, guidePaint );
        } else if ((rotation >= 85 && rotation <= 90) ||
                (rotation <= 95 && rotation >= 90)) {
            canvas.drawLine( (x1 + x3) / 2 - 0, (y1 + y3) / 2 - 30, (x2 + x4) / 2 + 0, (y2 + y4) / 2 + 30, guidePaint );
            canvas.drawLine( (x1 + x2) / 2 + 30, (y1 + y2) / 2 - 0, (x3 + x4) / 2 - 30, (y3 + y4) / 2 + 0, guidePaint );
        } else if ((rotation >= 130 && rotation <= 135) ||
                (rotation <= 140 && rotation >= 135)) {
            canvas.drawLine( (x1 + x3) / 2 + 30, (y1 + y3) / 2 - 30, (x2 + x4) / 2 - 30, (y2 + y4) / 2 + 30, guidePaint );
            canvas.drawLine( (x1 + x2) / 2 + 30, (y1 + y2) / 2 + 30, (x3 + x4) / 2 - 30, (y3 + y4) / 2 - 30, guidePaint );
        } else if ((rotation >= 175 && rotation <= 180) ||
                (rotation <= 185 && rotation >= 180)) {
            canvas.drawLine( (x1 + x3) / 2 + 30, (y1 + y3) / 2 + 0, (x2 + x4) / 2 - 30, (y2 + y4) / 2 - 0, guidePaint );
            canvas.drawLine( (x1 + x2) / 2 + 0, (y1 + y2) / 2 + 30, (x3 + x4) / 2 - 0, (y3 + y4) / 2 - 30, guidePaint );
        } else if ((rotation >= 220 && rotation <= 225) ||
                (rotation <= 230 && rotation >= 225)) {
            canvas.drawLine( (x1 + x3) / 2 + 30, (y1 + y3) / 2 + 30, (x2 + x4) / 2 - 30, (y2 + y4) / 2 - 30, guidePaint );
            canvas.drawLine( (x1 + x2) / 2 - 30, (y1 + y2) / 2 + 30, (x3 + x4) / 2 + 30, (y3 + y4) / 2 - 30, guidePaint );
        } else if ((rotation >= 265 && rotation <= 270) ||
                (rotation <= 275 && rotation >= 270)) {
            canvas.drawLine( (x1 + x3) / 2 + 0, (y1 + y3) / 2 + 30, (x2 + x4) / 2 - 0, (y2 + y4) / 2 - 30, guidePaint );
            canvas.drawLine( (x1 + x2) / 2 - 30, (y1 + y2) / 2 + 0, (x3 + x4) / 2 + 30, (y3 + y4) / 2 - 0, guidePaint );
        } else if ((rotation >= 310 && rotation <= 315) ||
                (rotation <= 320 && rotation >= 315)) {
            canvas.drawLine( (x1 + x3) / 2 - 30, (y1 + y3) / 2 + 30, (x2 + x4) / 2 + 30, (y2 + y4) / 2 - 30, guidePaint );
            canvas.drawLine( (x1 + x2) / 2 - 30, (y1 + y2) / 2 - 30, (x3 + x4) / 2 + 30, (y3 + y4) / 2 + 30, guidePaint );
        } else if (rotation >= 355 && rotation <= 360) {
            canvas.drawLine( (x1 + x3) / 2 - 30, (y1 + y3) / 2 - 0, (x2 + x4) / 2 + 30, (y2 + y4) / 2 + 0, guidePaint );
            canvas.drawLine( (x1 + x2) / 2 - 0, (y1 + y2) / 2 - 30, (x3 + x4) / 2 + 0, (y3 + y4) / 2 + 30, guidePaint );
        }
    }
}
