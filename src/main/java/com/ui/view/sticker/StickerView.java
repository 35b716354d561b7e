/*
 * Keeps an ordered list of sticker items that it draws over its child views. The user can select,
 * drag, pinch-zoom, rotate and flip these stickers by touch or through nudge calls, and the view
 * converts them into JSON model objects. On a touch, onInterceptTouchEvent claims any down that
 * lands on an icon or a sticker. onTouchEvent then routes each phase to onActionDown, onActionMove
 * or onActionUp, which change currentSticker through the shared savedMatrix, transformMatrix,
 * midPoint, oldDistance and oldAngle. dispatchDraw paints the stickers in list order, then the
 * selected sticker's border, corner icons, grid and snap guides according to the show flags. The
 * export methods divide positions and sizes by getScaleX and getScaleY, which depend on baseWidth
 * and baseHeight being set first.
 */
package com.ui.view.sticker;

import android.app.Activity;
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
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import androidx.core.content.ContextCompat;
import unnamed.DisplayUtils2;
import unnamed.DrawableSticker2;
import unnamed.FlipIconEvent;
import androidx.core.view.MotionEventCompat;
import unnamed.RemoveIconEvent;
import unnamed.RotateIconEvent;
import unnamed.ScaleIconEvent;
import unnamed.StickerIcon;
import unnamed.ImageStickerJson;
import unnamed.StickerItem;
import unnamed.StickerJson;
import androidx.core.view.ViewCompat;

public class StickerView extends FrameLayout {

	/**
	 * Reference card size in the coordinates used by saved data; getScaleX and getScaleY divide
	 * the view size by these. While they are zero the quotient is Infinity, or NaN when the view
	 * size is also zero, so an add-with-scale call or setScaleBase must run before any export.
	 */
	public float baseWidth = 0;
	public float baseHeight = 0;
    /**
     * Window in milliseconds: an ACTION_UP that comes less than this long after the previous one
     * is reported as a double tap.
     */
    private static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200;

    /**
     * When true, every drag and nudge calls keepInsideBounds after changing the matrix.
     */
    private boolean constrained;
    /**
     * View-wide lock; isEditLocked also treats a locked or invisible current sticker as locked.
     */
    private boolean locked;
    private int minClickDelay = DEFAULT_MIN_CLICK_DELAY_TIME;
    /**
     * Uptime of the previous ACTION_UP. It is updated on every up, including ends of drags, not
     * only on clicks.
     */
    private long lastClickTime = 0;

	/**
	 * List order is drawing order: the last entry is drawn on top, and findStickerAt scans from
	 * the end so the topmost sticker wins a hit test.
	 */
	private final List<StickerItem> stickers = new ArrayList<>();
	/**
	 * Handle icons drawn at the selected sticker's corners; each icon's position (0 to 3) picks
	 * which mapped corner it sits on.
	 */
	private final List<StickerIcon> icons = new ArrayList<>(4);

	private final Paint borderPaint = new Paint();
	private final Paint centerLinePaint = new Paint();
	private final Paint gridPaint = new Paint();
	private final Paint snapPaint = new Paint();

    /**
     * When set, touching a sticker moves it to the end of the list, which draws it on top.
     */
    private final boolean bringToFrontOnTouch;
	private int iconPlacement;

    /**
     * Icon hit by the current gesture's down; non-null only while mode is ICON.
     */
    private StickerIcon touchedIcon;

    private StickerItem currentSticker;

	private final Matrix boundsMatrix = new Matrix();
	/**
	 * Snapshot of the selected sticker's matrix at gesture start. MOVE and ZOOM rebuild from it on
	 * each event, so every move applies the total change since the down rather than adding small
	 * deltas, which avoids drift.
	 */
	private final Matrix savedMatrix = new Matrix();
	/**
	 * Scratch matrix that each operation fills and then hands to the sticker with setMatrix.
	 */
	private final Matrix transformMatrix = new Matrix();

	/**
	 * First pointer's position at the down. findIconAt and findStickerAt read these fields rather
	 * than taking arguments, so both touch entry points set them before calling either one.
	 */
	private float downX;
	private float downY;
	/**
	 * Platform distance in pixels below which a down-up pair counts as a tap, not a drag.
	 */
	private final int touchSlop;

	/**
	 * showIcons and showBorder come from XML and setControlsHidden. showGrid and showSnapLines are
	 * transient: each touch phase clears them, and dragging, nudging or snapAngle sets them again.
	 */
	private boolean showIcons;
    private boolean showBorder;
    private boolean showSnapLines = false;
    private boolean showGrid = false;

	private StickerOperationListener operationListener;

	public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	/**
	 * Gesture modes held in mode; 0 means no gesture. CLICK is set in onActionUp only so that a
	 * tap is not also reported as a drag end.
	 */
	private final int MOVE = 1;
	private final int ZOOM = 2;
	private final int ICON = 3;
	private final int CLICK = 4;
	private int drawWidth, drawHeight;
	/**
	 * Copied onto every sticker added or replaced after it is set; type 3 makes the add methods
	 * apply setStickerVisibility.
	 */
	private int stickerType = -1;
	public String uniqueName = "";
	private int mode = 0;

    /**
     * Reads display options from the StickerView styleable, sets up the four paints, then loads
     * the default icons.
     */
    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = null;
        try {
            // Attributes are read by raw index into the styleable array, so the order of entries
            // in the styleable declaration decides which value each call gets.
            a = context.obtainStyledAttributes(attrs, R.styleable.StickerView);
            showIcons = a.getBoolean(6, false);
            showBorder = a.getBoolean(5, false);
            bringToFrontOnTouch = a.getBoolean(4, false);

            iconPlacement = a.getInteger(0, 3);

            borderPaint.setAntiAlias(true);
            borderPaint.setColor(a.getColor(1, Color.BLACK));
            borderPaint.setAlpha(a.getInteger(0, 255));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(a.getInteger(3, 5));
            borderPaint.setAntiAlias(true);

            centerLinePaint.setAntiAlias(true);
            centerLinePaint.setStrokeWidth(3);
            centerLinePaint.setColor(Color.RED);
            centerLinePaint.setAlpha(a.getInteger(0, 255));
            centerLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            centerLinePaint.setAntiAlias(true);

            gridPaint.setAlpha(255);
            gridPaint.setStrokeWidth(2);
            gridPaint.setColor(Color.argb(50, 255, 0, 0));
            gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Dash pattern of 10 pixels drawn, 5 pixels skipped, starting at phase 0.
            gridPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));

            snapPaint.setAlpha(255);
            snapPaint.setStrokeWidth(2);
            snapPaint.setColor(Color.RED);
            snapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            snapPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));

            initDefaultIcons();
        } finally {
            if (a != null) {
                // TypedArray is a pooled resource; the finally block returns it even if something
                // above throws.
                a.recycle();
            }
        }
    }

    /**
     * Builds four icons, each with its event handler. The second constructor argument is the
     * corner slot: remove at 0, flip at 1, rotate at 2, scale at 3. The list order (flip, scale,
     * rotate, remove) decides which icon findIconAt returns when hit areas overlap. The list is
     * cleared only after all four are built, so a failure while loading a drawable is printed and
     * leaves the previous icons in place.
     */
    public void initDefaultIcons() {
        try {
            StickerIcon removeIcon = new StickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_remove), 0);
            removeIcon.setIconEvent(new RemoveIconEvent());

            StickerIcon scaleIcon = new StickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_scale), 3);
            scaleIcon.setIconEvent(new ScaleIconEvent());

            StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_flip), 1);
            flipIcon.setIconEvent(new FlipIconEvent());

            StickerIcon rotateIcon = new StickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_rotate), 2);
            rotateIcon.setIconEvent(new RotateIconEvent());

            icons.clear();
            icons.add(flipIcon);
            icons.add(scaleIcon);
            icons.add(rotateIcon);
            icons.add(removeIcon);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Swapping list entries changes which sticker is drawn on top and which one findStickerAt hits
     * first; both arguments are list positions, not sticker ids.
     */
    public void swapStickers(int initIdx, int toIdx) {
        if (stickers.size() >= initIdx && stickers.size() >= toIdx) {
            Collections.swap(stickers, initIdx, toIdx);
            invalidate();
        }
    }


	public int getStickerType() {
		return stickerType;
	}

	/**
	 * Only affects stickers added or replaced after this call; stickers already in the list keep
	 * their type.
	 */
	public void setStickerType(int stickerType) {
		this.stickerType = stickerType;
	}

	private final RectF viewRect = new RectF();

    /**
     * viewRect is refreshed only when the layout actually changed, and holds the parent-relative
     * bounds passed to onLayout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewRect.left = left;
            viewRect.top = top;
            viewRect.right = right;
            viewRect.bottom = bottom;
        }
        Log.i("StickerView", "onLayout() ->" + viewRect);
    }

    /**
     * Reused buffers of four (x, y) corner pairs, so drawing does not allocate per frame.
     */
    private final float[] iconPoints = new float[8];
    private final float[] tempPoints = new float[8];

	/**
	 * Shared scratch storage: isStickerHit writes touchPoint, and keepInsideBounds and
	 * getRotationCenter pass both arrays to the sticker's mapPoint.
	 */
	private final float[] mappedPoints = new float[2];
	private final PointF centerPoint = new PointF();
	private final float[] touchPoint = new float[2];

    /**
     * Pivot shared by scaling, rotating, snapping and flipping. Either getRotationCenter or the
     * two-finger midPoint sets it. Both return this same instance, so a caller that keeps the
     * reference sees later changes.
     */
    private PointF midPoint = new PointF();
    /**
     * Baselines recorded at the start of a gesture; scale and rotation are computed as the current
     * distance over oldDistance and the current angle minus oldAngle.
     */
    private float oldDistance = 0f;
    private float oldAngle = 0f;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so stickers and their controls always appear above the child
        // views.
        super.dispatchDraw(canvas);
        drawStickers(canvas);
    }

	protected void drawStickers(Canvas canvas) {
		// Records the canvas size of the last frame.
		drawWidth = canvas.getWidth();
		drawHeight = canvas.getHeight();

		// Entries are drawn from index 0 upward, so later entries cover earlier ones; null entries
		// are skipped.
		for (int i = 0; i < stickers.size(); i++) {
            StickerItem sticker = stickers.get(i);
            if (sticker != null) {
                sticker.draw(canvas);
            }
        }

        if (currentSticker != null && (showBorder || showIcons)) {
            // Fills iconPoints with the four corners from getBoundPoints, mapped through the
            // sticker's matrix into view coordinates.
            mapStickerPoints(currentSticker, iconPoints);

			Log.i("StickerView", "Rotation : " + currentSticker.getRotation());

            float x1 = iconPoints[0];
            float y1 = iconPoints[1];
            float x2 = iconPoints[2];
            float y2 = iconPoints[3];
            float x3 = iconPoints[4];
            float y3 = iconPoints[5];
            float x4 = iconPoints[6];
            float y4 = iconPoints[7];

			Log.i("StickerView", "showBorder : " + showBorder);
			// The guides are drawn before the border and icons, so those stay on top of the dashed
			// lines.
			if (showSnapLines) {
				drawAngleGuides(canvas, iconPoints);
			}

			if (showGrid) {
				drawGrid(canvas);
			}

			// The four lines join corners 1-2, 1-3, 2-4 and 4-3, so corners 1 and 4 are opposite
			// each other and the outline follows the sticker's rotation.
			if (showBorder) {

                canvas.drawLine(x1, y1, x2, y2, borderPaint);
                canvas.drawLine(x1, y1, x3, y3, borderPaint);
                canvas.drawLine(x2, y2, x4, y4, borderPaint);
                canvas.drawLine(x4, y4, x3, y3, borderPaint);
            }

			// Icons vanish whenever isEditLocked is true, which also covers a locked or hidden
			// selected sticker.
			if (showIcons && !isEditLocked()) {
                // Tilt of the edge from corner 3 to corner 4: calculateAngle returns atan2(y4 -
                // y3, x4 - x3) in degrees. If corner 4 lies 100 pixels right of corner 3 on the
                // same row, the result is 0; if it lies directly below, the result is 90.
                float rotation = calculateAngle(x4, y4, x3, y3);

                for (int i = 0; i < icons.size(); i++) {
                    StickerIcon stickerIcon = icons.get(i);
                    // icon position selects one of the four mapped corner points
                    switch (stickerIcon.getPosition()) {
                        case 0:
                            configureIcon(stickerIcon, x1, y1, rotation);
                            break;

                        case 1:
                            configureIcon(stickerIcon, x2, y2, rotation);
                            break;

                        case 2:
                            configureIcon(stickerIcon, x3, y3, rotation);
                            break;

                        case 3:
                            configureIcon(stickerIcon, x4, y4, rotation);
                            break;
                    }

					// A transparent anti-aliased paint is built for each icon on every frame and
					// passed to the icon's own draw.
					Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
					p.setColor(Color.TRANSPARENT);
					stickerIcon.draw(canvas, p);
				}
			}
		}
	}

	/**
	 * Draws two solid centre lines in centerLinePaint and eleven dashed lines in each direction,
	 * edges included. For a canvas 1000 wide, vertical lines fall at 0, 100, up to 1000. The
	 * centre coordinates use integer division, so a height of 901 puts the horizontal centre line
	 * at 450.
	 */
	private void drawGrid(Canvas canvas) {
		Log.e("StickerView", "Show Grid");
		canvas.drawLine(0, canvas.getHeight() / 2, canvas.getWidth(), canvas.getHeight() / 2, centerLinePaint);

		canvas.drawLine(canvas.getWidth() / 2, 0, canvas.getWidth() / 2, canvas.getHeight(), centerLinePaint);

		float horizontalInterval = canvas.getWidth() / 10f;
		float verticalInterval = canvas.getHeight() / 10f;

        for (int i = 0; i <= 10; i++) {
            canvas.drawLine(i * horizontalInterval, 0, i * horizontalInterval, canvas.getHeight(), gridPaint);
        }
        for (int i = 0; i <= 10; i++) {
            canvas.drawLine(0, i * verticalInterval, canvas.getWidth(), i * verticalInterval, gridPaint);
        }
    }


    /**
     * Rotates the icon about its own centre first, then translates so that centre lands on (x, y).
     * Reversing the order would swing the icon around the canvas origin. The stored X and Y are
     * the centre that findIconAt measures against.
     */
    protected void configureIcon(StickerIcon icon, float x, float y, float rotation) {
        icon.setX(x);
        icon.setY(y);
        icon.getMatrix().reset();

        icon.getMatrix().postRotate(rotation, icon.getWidth() / 2, icon.getHeight() / 2);
        icon.getMatrix().postTranslate(x - (icon.getWidth() / 2), y - (icon.getHeight() / 2));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isEditLocked()) {
            return super.onInterceptTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();

                // Icon positions come from the last frame in which drawStickers configured them,
                // so the hit test is only current while the icons are being drawn.
                return findIconAt() != null || findStickerAt() != null;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                if (!onActionDown(event)) {
                    return false;
                }
                break;
            // A second finger resets the baselines to the two-pointer distance, angle and
            // midpoint. The mode switches to ZOOM only if pointer 1 lies on the selected sticker.
            // The icon check still uses the first finger's stored down point.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!isEditLocked()) {
                    oldDistance = distanceBetweenPointers(event);
                    oldAngle = angleBetweenPointers(event);
                    midPoint = midPoint(event);
                    if (currentSticker != null && isStickerHit(currentSticker, event.getX(1), event.getY(1)) && findIconAt() == null) {
                        savedMatrix.set(currentSticker.getMatrix());
                        mode = ZOOM;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isEditLocked()) {
                    // Invalidates on every move, even when no gesture mode is active.
                    onActionMove(event);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Not gated by the lock, so the mode and click timing are reset even on locked
                // stickers.
                onActionUp(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any extra finger ends the gesture outright: mode becomes 0, so the
                // remaining finger moves nothing until a new down.
                if (!isEditLocked()) {
                    if (mode == ZOOM) {
                        if (currentSticker != null && operationListener != null) {
                            operationListener.onStickerZoomEnded(currentSticker);
                        }
                    }

                    mode = 0;
                }
                break;
        }

        return true;
    }

    /**
     * Starts a gesture. The pivot and baselines are computed from currentSticker as it was before
     * this down, which is the sticker the icons belong to, and the lock check also sees that
     * earlier selection. Only after that does a miss on the icons select the sticker under the
     * finger, or clear the selection if findStickerAt returns null. The return value tells
     * onTouchEvent whether to keep the gesture.
     */
    protected boolean onActionDown(MotionEvent event) {
        showGrid = false;
        showSnapLines = false;
        mode = MOVE;
        downX = event.getX();
        downY = event.getY();

        midPoint = getRotationCenter();
        oldDistance = calculateDistance(midPoint.x, midPoint.y, downX, downY);
        oldAngle = calculateAngle(midPoint.x, midPoint.y, downX, downY);
        touchedIcon = isEditLocked() ? null : findIconAt();

        if (touchedIcon != null) {
            mode = ICON;
            touchedIcon.onActionDown(this, event);
        } else {
            currentSticker = findStickerAt();
        }

        if (currentSticker != null) {
            // Snapshot taken before any reordering, so MOVE and ZOOM rebuild from the matrix as it
            // was at the down.
            savedMatrix.set(currentSticker.getMatrix());
            if (bringToFrontOnTouch) {
                // Removing and re-adding moves the sticker to the end of the list, which puts it
                // on top both for drawing and for hit tests.
                stickers.remove(currentSticker);
                stickers.add(currentSticker);
            }
			if (operationListener != null) {
				operationListener.onStickerSelected(currentSticker);
			}
        }

		if (touchedIcon != null || currentSticker != null) {
			invalidate();
			return true;
		}
		return false;
	}

	/**
	 * Ends a gesture. It counts as a click when mode is still MOVE and the finger moved less than
	 * touchSlop on both axes. A click within minClickDelay of the previous up is also a double
	 * tap: a previous up at 1000 ms and this one at 1150 ms gives 150, which is under 200.
	 */
	protected void onActionUp(MotionEvent event) {
		showGrid = false;
		showSnapLines = false;
        long currentTime = SystemClock.uptimeMillis();
        if (mode == ICON && touchedIcon != null && currentSticker != null)
        {
            touchedIcon.onActionUp(this, event);
        }

		if (mode == MOVE && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop && currentSticker != null) {
            mode = CLICK;
			if (operationListener != null) {
				operationListener.onStickerSelected(currentSticker);
			}

            if (currentTime - lastClickTime < minClickDelay) {
				if (operationListener != null) {
					operationListener.onStickerDoubleTapped(currentSticker);
				}
			}
		}

		// A click has already switched mode to CLICK, so only real drags reach the drag-end
		// callback, and the redraw here happens only when a listener is set.
		if (mode == MOVE && !isEditLocked()) {
			if (operationListener != null) {
				operationListener.onStickerDragEnded(currentSticker);
				invalidate();
			}
		}

		mode = 0;
        // Recorded on every up, so a drag that ends just before a tap can make that tap count as a
        // double tap.
        lastClickTime = currentTime;
    }

    /**
     * Both guide flags are cleared first; the MOVE branch turns the grid back on and snapAngle may
     * turn the snap lines back on, so the guides show only during the active gesture.
     */
    protected void onActionMove(MotionEvent event) {
		showGrid = false;
        showSnapLines = false;

        switch (mode) {
			case MOVE:
				if (currentSticker != null) {
					transformMatrix.set(savedMatrix);
					// The total offset from the down point is applied to the saved matrix. With a
					// down at (100, 200) and the finger now at (130, 180), the sticker sits 30
					// right and 20 up from where it started.
					transformMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentSticker.setMatrix(transformMatrix);
					Log.e("StickerView", " Center X : " + centerPoint.x + " Center Y : " + centerPoint.y);
					showGrid = true;

                    // keepInsideBounds changes the sticker's own matrix after setMatrix, so the
                    // clamp must come last.
                    if (constrained) {
                        keepInsideBounds(currentSticker);
                    }
                }
                break;

            case ZOOM:
                if (currentSticker != null) {
                    float newDistance = distanceBetweenPointers(event);
					float newAngle = angleBetweenPointers(event);
                    transformMatrix.set(savedMatrix);
					// Uniform scale by the ratio of finger spreads about the two-finger midpoint:
					// a spread of 200 at the start and 300 now gives 1.5, then the rotation is
					// added by the change in angle.
					transformMatrix.postScale(newDistance / oldDistance, newDistance / oldDistance, midPoint.x, midPoint.y);
                    transformMatrix.postRotate(newAngle - oldAngle, midPoint.x, midPoint.y);

					// snapAngle may post an extra correcting rotation to transformMatrix, which is
					// why it runs before the matrix is handed to the sticker.
					snapAngle(currentSticker.getRotationFor(transformMatrix), currentSticker.getRotationFor(transformMatrix));
					currentSticker.setMatrix(transformMatrix);
				}
				break;

			case ICON:
				if (currentSticker != null && touchedIcon != null) {
					// The icon's event handler decides what the drag does.
					touchedIcon.onActionMove(this, event);
				}
				break;
		}
    }

	public void rotateCurrentSticker(MotionEvent event) {
		rotateSticker(currentSticker, event);
	}

	/**
	 * Rotates by the change in angle from the pivot to the pointer since the down, applied to
	 * savedMatrix. Moving from right of the centre (180) to straight below it (-90) gives -270,
	 * which is the same turn as 90 clockwise on screen. The argument only gates the call; the
	 * matrix that is read and written belongs to currentSticker.
	 */
	public void rotateSticker(StickerItem sticker, MotionEvent event) {
		if (sticker != null) {
			calculateDistance(midPoint.x, midPoint.y, event.getX(), event.getY());
			float newAngle = calculateAngle(midPoint.x, midPoint.y, event.getX(), event.getY());

			transformMatrix.set(savedMatrix);

			transformMatrix.postRotate(newAngle - oldAngle, midPoint.x, midPoint.y);
			snapAngle(currentSticker.getRotationFor(transformMatrix), currentSticker.getRotationFor(transformMatrix));

			currentSticker.setMatrix(transformMatrix);

			Log.i("StickerView", "AfterAngle : " + currentSticker.getRotation());
		}
	}

	public void scaleCurrentSticker(MotionEvent event) {
		scaleSticker(currentSticker, event);
	}

	/**
	 * Scales uniformly by the pointer's distance from the pivot over the baseline distance: a
	 * touch 100 pixels from the centre dragged to 150 gives 1.5 about the pivot. Unlike rotation,
	 * no snapping applies here.
	 */
	public void scaleSticker(StickerItem sticker, MotionEvent event) {
		if (sticker != null) {
			float newDistance = calculateDistance(midPoint.x, midPoint.y, event.getX(), event.getY());
			calculateAngle(midPoint.x, midPoint.y, event.getX(), event.getY());

			Log.e("StickerView", "Scale Distance : " + newDistance);

			transformMatrix.set(savedMatrix);

			transformMatrix.postScale(newDistance / oldDistance, newDistance / oldDistance, midPoint.x, midPoint.y);
			showSnapLines = false;

			currentSticker.setMatrix(transformMatrix);
		}
	}

	/**
	 * Maps the sticker's centre into view coordinates and shifts the matrix so that centre lies
	 * within the view, so up to half the sticker can still hang outside. In a view 1080 wide, a
	 * centre at x = -40 moves by +40 and a centre at x = 1100 moves by -20.
	 */
	protected void keepInsideBounds(StickerItem sticker) {
		float width = getWidth();
        float height = getHeight();

        sticker.mapPoint(centerPoint, mappedPoints, touchPoint);
		float moveX = 0f;
		float moveY = 0f;

		if (centerPoint.x < 0) {
			moveX = -1 * centerPoint.x;
		}
		if (centerPoint.x > width) {
			moveX = width - centerPoint.x;
		}

		if (centerPoint.y < 0) {
			moveY = -1 * centerPoint.y;
		}
		if (centerPoint.y > height) {
			moveY = height - centerPoint.y;
		}
		sticker.getMatrix().postTranslate(moveX, moveY);
	}

	protected StickerIcon findIconAt() {
		for (StickerIcon icon : icons) {
			float x = icon.getX() - downX;
			float y = icon.getY() - downY;

			float r2 = x * x + y * y;
			// The hit radius is twice the icon's radius: with a radius of 30, any down within 60
			// pixels of the icon centre counts. The first icon in list order that passes wins.
			if (r2 <= Math.pow(icon.getRadius() + icon.getRadius(), 2)) {
				return icon;
			}
		}

		return null;
	}

	protected StickerItem findStickerAt() {
        // Scans from the top of the drawing order down, so overlapping stickers resolve to the one
        // the user sees.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (isStickerHit(stickers.get(i), downX, downY)) {
                return stickers.get(i);
            }
        }

        return null;
    }

	/**
	 * The parameters shadow the downX and downY fields; the point is copied into the shared
	 * touchPoint array before the sticker's containment test.
	 */
	protected boolean isStickerHit(StickerItem sticker, float downX, float downY) {
		touchPoint[0] = downX;
		touchPoint[1] = downY;

		return sticker.containsPoint(touchPoint);
	}

    /**
     * With fewer than two pointers the shared midPoint is reset to the origin instead of being
     * left stale.
     */
    protected PointF midPoint(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            midPoint.set(0, 0);
            return midPoint;
        }

        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;

        midPoint.set(x, y);
        return midPoint;
    }

    /**
     * Fills the shared midPoint through the sticker's mapPoint, using the same scratch arrays
     * keepInsideBounds uses. With no selection it resets midPoint to the origin.
     */
    protected PointF getRotationCenter() {
        if (currentSticker == null) {
            midPoint.set(0, 0);
            return midPoint;
        }

        currentSticker.mapPoint(midPoint, mappedPoints, touchPoint);

		return midPoint;
	}

	/**
	 * One-pixel nudge built from the sticker's current matrix, not savedMatrix. It shows the grid,
	 * which stays visible until the next touch, clearGuides or setControlsHidden. The other three
	 * move methods follow the same steps.
	 */
	public void moveRight() {
		Log.i("StickerView", "********** incrX Start**********");
		if (!isEditLocked()) {
			if (currentSticker != null) {
				transformMatrix.set(currentSticker.getMatrix());
				transformMatrix.postTranslate(1, 0);

				currentSticker.setMatrix(transformMatrix);
				showGrid = true;
				if (constrained) {
					keepInsideBounds(currentSticker);
				}
				invalidate();
			}
		}

		Log.e("StickerView", "********** incrX End**********");
	}

	public void moveLeft() {
		if (!isEditLocked()) {
			if (currentSticker != null) {
				transformMatrix.set(currentSticker.getMatrix());
				transformMatrix.postTranslate(-1, 0);

				currentSticker.setMatrix(transformMatrix);
				showGrid = true;
				if (constrained) {
					keepInsideBounds(currentSticker);
				}
				invalidate();
			}
		}
	}

	public void moveDown() {
		if (!isEditLocked()) {
			if (currentSticker != null) {
				transformMatrix.set(currentSticker.getMatrix());
				transformMatrix.postTranslate(0, 1);

				currentSticker.setMatrix(transformMatrix);
				showGrid = true;
				if (constrained) {
					keepInsideBounds(currentSticker);
				}
				invalidate();
			}
		}
	}

	public void moveUp() {
		Matrix matrix = new Matrix();
		if (!isEditLocked()) {
			if (currentSticker != null) {
				transformMatrix.set(currentSticker.getMatrix());
				transformMatrix.postTranslate(0, -1);

				currentSticker.setMatrix(transformMatrix);
				showGrid = true;
				if (constrained) {
					keepInsideBounds(currentSticker);
				}
				invalidate();
			}
		}
	}

	/**
	 * Turns the selected sticker by 0.1 degree about its centre, which is clockwise on screen
	 * because y grows downward. The pivot is refreshed before the lock check, so midPoint changes
	 * even when nothing rotates.
	 */
	public void nudgeRotateUp() {
		getRotationCenter();

		if (!isEditLocked()) {
			if (currentSticker != null) {
				transformMatrix.set(currentSticker.getMatrix());

				float newAngle = currentSticker.getRotation();
				boolean isValidForRotate = Math.round(newAngle) >= 0 && Math.round(newAngle) <= 180;
				Log.e("StickerView", " Angle : " + newAngle + " ********* " + midPoint.x + " ********* " + midPoint.y + "isValidForRotate : " + isValidForRotate);

				transformMatrix.postRotate(0.1f, midPoint.x, midPoint.y);

				currentSticker.setMatrix(transformMatrix);
				showGrid = true;
				if (constrained) {
					keepInsideBounds(currentSticker);
				}
				invalidate();
			}
		}
	}

    /**
     * Same as nudgeRotateUp but turns by -0.1 degree, counter-clockwise on screen.
     */
    public void nudgeRotateDown() {
        getRotationCenter();

        if (!isEditLocked()) {
            if (currentSticker != null) {
                transformMatrix.set(currentSticker.getMatrix());

                float newAngle = currentSticker.getRotation();
                boolean isValidForRotate = Math.round(newAngle) <= 0 && Math.round(newAngle) >= -180;
                Log.e("StickerView", " Angle : " + newAngle + " ********* " + midPoint.x + " ********* " + midPoint.y + "isValidForRotate : " + isValidForRotate);

                transformMatrix.postRotate(-0.1f, midPoint.x, midPoint.y);

                currentSticker.setMatrix(transformMatrix);
                showGrid = true;
                if (constrained) {
                    keepInsideBounds(currentSticker);
                }
                invalidate();
            }
        }
    }

	/**
	 * Absolute rotation: it rotates by the difference between the target and the sticker's current
	 * rotation. A sticker at 30 degrees with a target of 90 gets a 60-degree turn about its
	 * centre.
	 */
	public void rotateTo(float angle) {
		getRotationCenter();

		if (!isEditLocked()) {
			if (currentSticker != null) {
				transformMatrix.set(currentSticker.getMatrix());

				float rotation = currentSticker.getRotation();
				transformMatrix.postRotate(angle - rotation, midPoint.x, midPoint.y);
				currentSticker.setMatrix(transformMatrix);
				showGrid = true;
				if (constrained) {
					keepInsideBounds(currentSticker);
				}
				invalidate();
			}
		}
	}

    /**
     * Grows the sticker by 1 percent about its centre per call, so ten calls give about 1.105. A
     * zoomIn followed by a zoomOut leaves 0.9999, not exactly the original size.
     */
    public void zoomIn() {
        getRotationCenter();

        if (!isEditLocked()) {
            if (currentSticker != null) {
                transformMatrix.set(currentSticker.getMatrix());

                transformMatrix.postScale(1.01f, 1.01f, midPoint.x, midPoint.y);
                currentSticker.setMatrix(transformMatrix);
                if (constrained) {
                    keepInsideBounds(currentSticker);
                }
                invalidate();
            }
        }
    }

    public void zoomOut() {
        getRotationCenter();

        if (!isEditLocked()) {
            if (currentSticker != null) {
                transformMatrix.set(currentSticker.getMatrix());

                transformMatrix.postScale(0.99f, 0.99f, midPoint.x, midPoint.y);
                currentSticker.setMatrix(transformMatrix);
                if (constrained) {
                    keepInsideBounds(currentSticker);
                }
                invalidate();
            }
        }
    }

    /**
     * Steps of 10 percent: true scales by 1.1 and false by 0.9, so one of each leaves 0.99 of the
     * starting size.
     */
    public void zoomBy(boolean fromToOrBack) {
        getRotationCenter();

        if (!isEditLocked()) {
            if (currentSticker != null) {
                transformMatrix.set(currentSticker.getMatrix());
                if (fromToOrBack) {
                    transformMatrix.postScale(1.1f, 1.1f, midPoint.x, midPoint.y);
                } else {
                    transformMatrix.postScale(0.9f, 0.9f, midPoint.x, midPoint.y);
                }
                currentSticker.setMatrix(transformMatrix);
                if (constrained) {
                    keepInsideBounds(currentSticker);
                }
                invalidate();
            }
        }
    }

	/**
	 * Angle from pointer 1 to pointer 0; returns 0 when there are fewer than two pointers so
	 * gesture code gets a neutral baseline.
	 */
	protected float angleBetweenPointers(MotionEvent event) {
		if (event == null || event.getPointerCount() < 2) {
			return 0;
		}

		return calculateAngle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
	}

	/**
	 * Degrees of the vector from the second point to the first, in the range -180 to 180, measured
	 * with y growing downward. (10, 0) against (0, 0) gives 0, and (0, 10) against (0, 0) gives
	 * 90.
	 */
	protected float calculateAngle(float x1, float y1, float x2, float y2) {
		return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
	}

	protected float distanceBetweenPointers(MotionEvent event) {
		if (event == null || event.getPointerCount() < 2) {
			return 0;
		}

		return calculateDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
	}

	/**
	 * Euclidean distance computed in double precision; (3, 4) against (0, 0) gives 5.
	 */
	protected float calculateDistance(float x1, float y1, float x2, float y2) {
		double x = x1 - x2;
		double y = y1 - y2;

		return (float) Math.sqrt((x * x) + (y * y));
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
		Log.e("StickerView", "onSizeChanged()");
		for (int i = 0; i < stickers.size(); i++) {
            StickerItem tempSticker = stickers.get(i);
            if (tempSticker != null) {
                transformSticker(tempSticker);
            }
        }

	}

    protected void transformSticker(StickerItem sticker) {
		// A null sticker only logs and returns, without invalidating.
		if (sticker == null) {
			Log.e("StickerView", "transformSticker: the bitmapSticker is null or the bitmapSticker bitmap is null");
			return;
		}

        float width = getWidth();
        float height = getHeight();
        float stickerWidth = sticker.getWidth();
        float stickerHeight = sticker.getHeight();

        int resource;

		if (width < height) {
			resource = -1;
		} else {
			resource = width == height ? 0 : 1;
		}

        invalidate();
    }

    public void flipCurrentSticker(int direction) {
        flipSticker(currentSticker, direction);
    }

    /**
     * Only DrawableSticker2 instances marked colour-changeable are tinted. MULTIPLY mode
     * multiplies each drawable pixel by the colour, so white areas take the colour and black stays
     * black. The log shows the low 24 bits as hex, so 0xFF336699 prints as #336699.
     */
    public void setStickerColor(StickerItem sticker, final int color) {
        if (sticker != null && sticker instanceof DrawableSticker2) {
            if (sticker.isColorChangeable()) {
                // -9714276 stands for the sticker's default color
                if(color != -9714276){
                    sticker.setColor(color);
                    Log.e("StickerView", "updateSticker Color : " + String.format("#%06X", (0xFFFFFF & color)));
                    sticker.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                }else{
                    Log.e("StickerView", "Getting default color.");
                    sticker.getDrawable().clearColorFilter();
                }
                invalidate();
            }
        }
    }

    /**
     * Opacity 0..100 maps to alpha 0..255 with truncation, so 50 gives 127. A hidden sticker
     * stays in the list at alpha 0.
     */
    public void setStickerVisibility(StickerItem sticker) {
        if (sticker != null && sticker instanceof DrawableSticker2) {
            if (!sticker.isVisible()) {
                // Hiding works only through alpha, so the sticker is still drawn and hit-tested. A
                // hidden selected sticker also makes isEditLocked return true.
                sticker.getDrawable().setAlpha(0);
            } else {
                DrawableSticker2 drawableSticker = (DrawableSticker2) sticker;
                Log.i("StickerView", "setStickerVisibility: Opacity " + drawableSticker.getOpacity());
                sticker.getDrawable().setAlpha((int) (drawableSticker.getOpacity() * 255 / 100));
            }
            invalidate();
        }
    }

    /**
     * Builds a # followed by six hex digits. Splitting on the empty string gives one string per
     * character. Rounding nextFloat times 15 gives indexes 0 to 15, with 0 and F half as likely as
     * the rest: 0.5 rounds 7.5 up to 8.
     */
    public String getRandomColor(){
        Random random = new Random();
        String[] letters = "0123456789ABCDEF".split("");
        String color = "#";
        for (int i = 0; i < 6; i++ ) {
            color += letters[Math.round(random.nextFloat() * 15)];
        }
        return color;
    }

    /**
     * The direction argument is a bit mask: 1 flips horizontally and 2 vertically, so 3 does both.
     * preScale works in the sticker's own coordinates about its local centre, so the flip follows
     * the sticker's axes even when it is rotated. Each flip toggles the matching flag, and a
     * second identical call undoes it.
     */
    public void flipSticker(StickerItem sticker, int direction) {
        if (sticker != null) {
            sticker.setCenter(midPoint);
            // bit 1 flips horizontally, bit 2 flips vertically
            if ((direction & 1) > 0) {
                sticker.getMatrix().preScale(-1, 1, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
                sticker.setFlippedHorizontal(!sticker.isFlippedHorizontal());
            }
            if ((direction & 2) > 0) {
                sticker.getMatrix().preScale(1, -1, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
                sticker.setFlippedVertical(!sticker.isFlippedVertical());
            }
            if (operationListener != null) {
                operationListener.onStickerFlipped(sticker);
            }

            invalidate();
        }
    }

    /**
     * Adds the sticker with its matrix as it stands, with no positioning or scaling, and makes it
     * the selection. The colour is applied before the add so the first frame is already tinted; a
     * null sticker fails at setId.
     */
    public void addSticker(StickerItem sticker, int orderNo) {
        currentSticker = sticker;
        sticker.setId(orderNo);
        sticker.setStickerType(stickerType);
        setStickerColor(sticker, sticker.getColor());

        stickers.add(sticker);

        if (operationListener != null) {
            operationListener.onStickerAdded(sticker);
        }

        invalidate();
    }

	/**
	 * Converts view pixels back to reference-card units by dividing by getScaleX and getScaleY. In
	 * a view 540 wide with baseWidth 1080 the scale is 0.5, so a sticker 200 pixels wide is saved
	 * as 400. Opacity is truncated to int and defaults to 100 for other sticker types.
	 */
	public ImageStickerJson toSavedSticker(StickerItem sticker, Activity activity) {
		float width = sticker.getRealWidth() / this.getScaleX();
		float height = sticker.getRealHeight() / this.getScaleY();

		ImageStickerJson stickerinfo = new ImageStickerJson();
		stickerinfo.setId(sticker.getId());
		stickerinfo.setXPos(sticker.getPosition()[0] / this.getScaleX());
		stickerinfo.setYPos(sticker.getPosition()[1] / this.getScaleY());
		stickerinfo.setWidth(width);
		stickerinfo.setHeight(height);
		stickerinfo.setOpacity((int) (sticker instanceof DrawableSticker2 ? ((DrawableSticker2) sticker).getOpacity() : 100.0f));
		stickerinfo.setDrawable(copyDrawable(sticker.getDrawable()));
		stickerinfo.setImageStickerImage(sticker.getImage());

        final double angle = sticker.getRotation();

        // A NaN rotation from the sticker is stored as 0.
        stickerinfo.setAngle(Double.isNaN(angle) ? 0 : angle);

        stickerinfo.setReEdited(true);

        float[] matrixValues = new float[9];
        ((DrawableSticker2) sticker).getMatrix().getValues(matrixValues);

        return stickerinfo;
    }

    /**
     * Same conversion as toSavedSticker, plus visibility, lock and colour flags. The colour is
     * stored as #RRGGBB from its low 24 bits, dropping alpha, or as an empty string when it equals
     * the default colour value.
     */
    public StickerJson toEditedLogoSticker(StickerItem sticker, Activity activity) {
        float width = sticker.getRealWidth() / this.getScaleX();
        float height = sticker.getRealHeight() / this.getScaleY();

        StickerJson stickerinfo = new StickerJson();
        stickerinfo.setId(sticker.getId());
        stickerinfo.setXPos(sticker.getPosition()[0] / this.getScaleX());
        stickerinfo.setYPos(sticker.getPosition()[1] / this.getScaleY());
        stickerinfo.setWidth(width);
        stickerinfo.setHeight(height);
        stickerinfo.setDrawable(copyDrawable(sticker.getDrawable()));
        stickerinfo.setStickerVisible(sticker.isVisible());
        stickerinfo.setStickerLock(sticker.isLocked());
        stickerinfo.setStickerImage(sticker.getImage());
        stickerinfo.setColor(sticker.getColor() == -9714276 ? "" : String.format("#%06X", (0xFFFFFF & sticker.getColor())));
        stickerinfo.setStickerColorChange(sticker.isColorChangeable());

        stickerinfo.setOpacity((int) (sticker instanceof DrawableSticker2 ? ((DrawableSticker2) sticker).getOpacity() : 100.0f));

        final double angle = sticker.getRotation();
        stickerinfo.setAngle(Double.isNaN(angle) ? 0 : angle);
        stickerinfo.setReEdited(true);

		float[] matrixValues = new float[9];
		((DrawableSticker2) sticker).getMatrix().getValues(matrixValues);

        Log.e("StickerView", "Edited Logo Sticker : " + stickerinfo.toString());
        return stickerinfo;
	}

	/**
	 * Makes an independent instance from the drawable's constant state; mutate keeps later alpha
	 * or filter changes on the copy from reaching drawables that share that state. Returns null
	 * when there is no constant state, and a null drawable throws.
	 */
	private Drawable copyDrawable(Drawable drawable) {
		if (drawable.getConstantState() != null) {
			drawable = drawable.getConstantState().newDrawable().mutate();
			return drawable;
		}
		return null;
	}

    /**
     * Replaces the selection while keeping its position, size, rotation and flip state.
     */
    public boolean replaceWithMatrixOfCurrent(StickerItem sticker)
    {
        return  replaceCurrentSticker(sticker, true);
    }
	/**
	 * Swaps the new sticker into the selected sticker's list slot and id, then selects it. With
	 * applyOldStickerMatrix the matrix and flip flags come from the outgoing sticker. Otherwise
	 * the outgoing sticker's matrix is reset and the new sticker is centred and scaled using the
	 * outgoing sticker's size. In a view taller than wide and 1080 across, an intrinsic width of
	 * 540 gives a factor of 2, applied as 1 about the view centre. Any exception is printed and
	 * reported as false.
	 */
	public boolean replaceCurrentSticker(StickerItem sticker, boolean applyOldStickerMatrix) {
		try {

			if (currentSticker == null || sticker == null) {
				return false;
			}

			float width = getWidth();
			float height = getHeight();
			if (applyOldStickerMatrix) {
				sticker.setMatrix(currentSticker.getMatrix());
				sticker.setFlippedVertical(currentSticker.isFlippedVertical());
				sticker.setFlippedHorizontal(currentSticker.isFlippedHorizontal());
			} else {
				currentSticker.getMatrix().reset();
				float offsetX = (width - currentSticker.getWidth()) / 2f;
				float offsetY = (height - currentSticker.getHeight()) / 2f;
				sticker.getMatrix().postTranslate(offsetX, offsetY);

				float scaleFactor;
				if (width < height) {
					scaleFactor = width / currentSticker.getDrawable().getIntrinsicWidth();
				} else {
					scaleFactor = height / currentSticker.getDrawable().getIntrinsicHeight();
				}
				sticker.getMatrix().postScale(scaleFactor / 2f, scaleFactor / 2f, width / 2f, height / 2f);
			}

			// If currentSticker is not in the list, indexOf gives -1 and set throws. The catch
			// then returns false even though the new sticker's matrix and id have already been
			// changed.
			int index = stickers.indexOf(currentSticker);
			sticker.setId(currentSticker.getId());
			sticker.setStickerType(stickerType);
			stickers.set(index, sticker);
			currentSticker = sticker;

			if (operationListener != null) {
				operationListener.onStickerReplaced(sticker);
			}

            invalidate();

            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();

            return false;
        }
    }

    /**
     * Same steps as replaceCurrentSticker, but the listener is not told about the replacement.
     */
    public boolean replaceCurrentStickerSilently(StickerItem sticker, boolean applyOldStickerMatrix) {
		try {

			if (currentSticker == null || sticker == null) {
				return false;
			}

			float width = getWidth();
			float height = getHeight();
			if (applyOldStickerMatrix) {
				sticker.setMatrix(currentSticker.getMatrix());
				sticker.setFlippedVertical(currentSticker.isFlippedVertical());
				sticker.setFlippedHorizontal(currentSticker.isFlippedHorizontal());
			} else {
				currentSticker.getMatrix().reset();
				float offsetX = (width - currentSticker.getWidth()) / 2f;
				float offsetY = (height - currentSticker.getHeight()) / 2f;
				sticker.getMatrix().postTranslate(offsetX, offsetY);

				float scaleFactor;
				if (width < height) {
					scaleFactor = width / currentSticker.getDrawable().getIntrinsicWidth();
				} else {
					scaleFactor = height / currentSticker.getDrawable().getIntrinsicHeight();
				}
				sticker.getMatrix().postScale(scaleFactor / 2f, scaleFactor / 2f, width / 2f, height / 2f);
			}

			int index = stickers.indexOf(currentSticker);
			sticker.setId(currentSticker.getId());
			sticker.setStickerType(stickerType);
			stickers.set(index, sticker);
			currentSticker = sticker;

			invalidate();
			return true;
		} catch (Throwable th) {
			th.printStackTrace();
			return false;
		}
	}

	/**
	 * Refused while isEditLocked is true, and that check looks at the selected sticker, so a
	 * locked selection also blocks removing other stickers. The listener is called before the
	 * selection is cleared.
	 */
	public boolean removeSticker(StickerItem sticker) {
        if (!isEditLocked()) {
            if (stickers.contains(sticker)) {
                stickers.remove(sticker);
                if (operationListener != null) {
                    operationListener.onStickerRemoved(sticker);
                }

                if (currentSticker == sticker) {
                    currentSticker = null;
                }

                invalidate();

                return true;
            } else {
                Log.d("StickerView", "remove: the sticker is not in this StickerView");

                return false;
            }
        }
        return false;
    }

    /**
     * Removes the first sticker with this id without consulting the lock or notifying the
     * listener. It logs once for every non-matching entry passed on the way.
     */
    public void removeStickerById(int id) {
        if (stickers != null) {
            for (StickerItem sticker : stickers) {
                if (sticker.getId() == id) {
                    stickers.remove(sticker);
                    if (currentSticker == sticker) {
                        currentSticker = null;
                    }
                    Log.d("StickerView", "remove: the sticker is remove from StickerView");
                    invalidate();
                    // Leaving the for-each right after removing is required; continuing the
                    // iteration over a list changed by remove would throw
                    // ConcurrentModificationException.
                    break;
                } else {
                    Log.d("StickerView", "remove: the sticker is not in this StickerView");
                }
            }
        }
    }

    /**
     * Selects the first sticker with this id and redraws; returns null when none matches. No
     * listener callback fires.
     */
    public StickerItem selectStickerById(int id) {
        if (stickers != null) {
            for (StickerItem sticker : stickers) {
                if (sticker.getId() == id) {
                    currentSticker = sticker;
                    invalidate();
                    return currentSticker;
                } else {
                    Log.d("StickerView", "the sticker is not in this StickerView");
                }
            }
        }
        return null;
    }

	public boolean removeCurrentSticker() {
		return removeSticker(currentSticker);
	}

	/**
	 * Empties the list without listener callbacks; release is called only on the selected sticker.
	 */
	public void removeAllStickers() {
		stickers.clear();
		if (currentSticker != null) {
			currentSticker.release();
			currentSticker = null;
		}
		invalidate();
	}

    /**
     * Gravity 1 sets none of the bits positionSticker tests, so the sticker is centred on both
     * axes.
     */
    public StickerView addStickerAtCenter(final StickerItem sticker, final int orderNo) {
        return addStickerDelayed(sticker, orderNo, 1);
    }

	/**
	 * Placement reads getWidth and getHeight, so before the first layout the add is posted to run
	 * later. In that case a count taken right after this call does not include the sticker yet.
	 * Returns the view for chaining.
	 */
	public StickerView addStickerDelayed(final StickerItem sticker, final int orderNo, final int gravity) {
		if (ViewCompat.isLaidOut(this)) {
            addStickerImmediately(sticker, orderNo, gravity);
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    addStickerImmediately(sticker, orderNo, gravity);
                }
            });
        }

        return this;
    }

    /**
     * Centres or aligns the sticker, then scales it to fit a 100 dp box about the view centre
     * using the smaller ratio. With intrinsic size 400 by 200 and a box of 300 pixels, the ratios
     * are 0.75 and 1.5, so 0.75 gives 300 by 150. Scaling about the view centre keeps a centred
     * sticker centred; failures are printed and the sticker is not added.
     */
    protected void addStickerImmediately(StickerItem sticker, int orderNo, int gravity) {
        try {
            positionSticker(sticker, gravity);

            float iconDefaultSize = DisplayUtils2.dpToPx(100f);

            float width = iconDefaultSize / sticker.getDrawable().getIntrinsicWidth();
            float height = iconDefaultSize / sticker.getDrawable().getIntrinsicHeight();
            float scale = width > height ? height : width;
            sticker.getMatrix().postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            currentSticker = sticker;
            sticker.setId(orderNo);
            sticker.setStickerType(stickerType);
            setStickerColor(sticker, sticker.getColor());
            if (sticker.getStickerType() == 3) {
                setStickerVisibility(sticker);
            }
            stickers.add(sticker);
			if (operationListener != null) {
				operationListener.onStickerAdded(sticker);
			}
			invalidate();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * Places the sticker within the free space left over after its own size. Top is tested before
	 * bottom and left before right; a set bit takes a quarter or three-quarters of the free space,
	 * and no bit takes half. In a view 1000 wide with a sticker 200 wide, the free space is 800,
	 * so left gives 200, right gives 600 and centre gives 400.
	 */
	protected void positionSticker(StickerItem sticker, int gravity) {
        float width = this.getWidth();
        float height = this.getHeight();

        Log.i("StickerView", "width: " + width + "\theight: " + height);
        Log.i("StickerView", "sticker width: " + sticker.getWidth() + "\theight: " + sticker.getHeight());

        float offsetX = width - sticker.getWidth();
        float offsetY = height - sticker.getHeight();

		// gravity bits: 2 top, 0x10 bottom, 4 left, 8 right; otherwise centered
		if ((gravity & 2) > 0) {
			offsetY /= 4f;
		} else if ((gravity & 0x10) > 0) {
			offsetY *= 3f / 4f;
		} else {
			offsetY /= 2f;
		}

		if ((gravity & 4) > 0) {
			offsetX /= 4f;
		} else if ((gravity & 8) > 0) {
			offsetX *= 3f / 4f;
		} else {
			offsetX /= 2f;
		}

        Log.i("StickerView", "(After) offsetX: " + offsetX + "\toffsetY: " + offsetY);
        sticker.getMatrix().postTranslate(offsetX, offsetY);
    }

	/**
	 * The base size is stored at once, even when the add itself is deferred until after layout, so
	 * getScaleX and getScaleY already use it.
	 */
	public StickerView addStickerWithScaleDelayed(final StickerItem sticker, final int orderNo, final float x, final float y, final float widthByMobile, final float heightByMobile, final float widthByWeb, final double angle, final boolean moveToFront) {
		baseWidth = widthByMobile;
		baseHeight = heightByMobile;
		if (ViewCompat.isLaidOut(this)) {
			addStickerWithScaleImmediately(sticker, orderNo, x, y, widthByMobile, heightByMobile, widthByWeb, angle, moveToFront);
		} else {
			post(new Runnable() {

				@Override
				public void run() {
					addStickerWithScaleImmediately(sticker, orderNo, x, y, widthByMobile, heightByMobile, widthByWeb, angle, moveToFront);
				}
			});
		}

		return this;
	}

	/**
	 * Maps a saved layout onto this view. It rotates about the sticker's local origin, scales each
	 * axis by the view size over the card size, then moves the sticker to the scaled position.
	 * With a card 1080 wide and a view 540 wide the scale is 0.5, so x = 200 lands at 100; unequal
	 * aspect ratios stretch the sticker.
	 */
	protected void addStickerWithScaleImmediately(StickerItem sticker, int orderNo, final float x, final float y, final float widthByMobile, final float heightByMobile, final float widthByWeb, final double angle, final boolean moveToFront) {
		Log.i("StickerView", "addStickerImmediately: ");

		float destW = this.getWidth();
		float destH = this.getHeight();

		Log.i("StickerView", "card width: " + widthByMobile + "\theight: " + heightByMobile);
		Log.i("StickerView", "destW: " + destW + "\theight: " + destH);
		Log.i("StickerView", "sticker width: " + sticker.getWidth() + " : " + sticker.getHeight());

		float scaleX = destW / widthByMobile;
		float scaleY = destH / heightByMobile;

		float dataX = x * scaleX;
		float dataY = y * scaleY;

        Log.i("StickerView", "offsetX: " + dataX + "\toffsetY: " + dataY);

        Log.e("StickerView", "scaleX: " + scaleX + " : " + scaleY);
        Log.e("StickerView", "Sticker scaleX: " + scaleX + " : " + scaleY + "\t density: " + widthByWeb);
        sticker.getMatrix().postRotate((float) angle);
        sticker.getMatrix().postScale(scaleX, scaleY);
        sticker.getMatrix().postTranslate(dataX, dataY);

        Log.e("StickerView", "CenterPoint() : " + dataX + "" + sticker.getCenter().x + " : " + dataY + sticker.getCenter().y);
        currentSticker = sticker;
        sticker.setId(orderNo);
        sticker.setStickerType(stickerType);
        setStickerColor(sticker, sticker.getColor());
        if (sticker.getStickerType() == 3) {
            setStickerVisibility(sticker);
        }
        stickers.add(sticker);

        if (operationListener != null) {
            operationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public StickerView addStickerFreshAppDelayed(final StickerItem sticker, final int orderNo, final float x, final float y, final float widthByMobile, final float heightByMobile, final float widthByWeb, final double angle, final boolean moveToFront) {
        baseWidth = widthByMobile;
        baseHeight = heightByMobile;
        if (ViewCompat.isLaidOut(this)) {
            addStickerFreshAppImmediately(sticker, orderNo, x, y, widthByMobile, heightByMobile, widthByWeb, angle, moveToFront);
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    addStickerFreshAppImmediately(sticker, orderNo, x, y, widthByMobile, heightByMobile, widthByWeb, angle, moveToFront);
                }
            });
        }

        return this;
    }

    /**
     * Same mapping as addStickerWithScaleImmediately except that the rotation pivots on the
     * sticker's centre rather than its local origin.
     */
    protected void addStickerFreshAppImmediately(StickerItem sticker, int orderNo, final float x, final float y, final float widthByMobile, final float heightByMobile, final float widthByWeb, final double angle, final boolean moveToFront) {
        Log.i("StickerView", "addStickerImmediatelyFRESHAPP: ");

        float destW = this.getWidth();
        float destH = this.getHeight();

        Log.i("StickerView", "card width: " + widthByMobile + "\theight: " + heightByMobile);
        Log.i("StickerView", "destW: " + destW + "\theight: " + destH);
        Log.i("StickerView", "sticker width: " + sticker.getWidth() + " : " + sticker.getHeight());

        float scaleX = destW / widthByMobile;
        float scaleY = destH / heightByMobile;

		float dataX = x * scaleX;
		float dataY = y * scaleY;

        Log.i("StickerView", "offsetX: " + dataX + "\toffsetY: " + dataY);

        Log.e("StickerView", "scaleX: " + scaleX + " : " + scaleY);
        Log.e("StickerView", "Sticker scaleX: " + scaleX + " : " + scaleY + "\t density: " + widthByWeb);
        sticker.getMatrix().postRotate((float) angle, sticker.getCenter().x, sticker.getCenter().y);
        sticker.getMatrix().postScale(scaleX, scaleY);
        sticker.getMatrix().postTranslate(dataX, dataY);

        Log.e("StickerView", "CenterPoint() : " + dataX + "" + sticker.getCenter().x + " : " + dataY + sticker.getCenter().y);
        currentSticker = sticker;
        sticker.setId(orderNo);
        sticker.setStickerType(stickerType);
        setStickerColor(sticker, sticker.getColor());
        if (sticker.getStickerType() == 3) {
            setStickerVisibility(sticker);
        }
        stickers.add(sticker);

        if (operationListener != null) {
            operationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public StickerView addTextStickerDelayed(final StickerItem sticker, final int orderNo, final float x, final float y, final float widthByMobile, final float heightByMobile, final float densityByWeb, final double angle) {
        baseWidth = widthByMobile;
        baseHeight = heightByMobile;
        if (ViewCompat.isLaidOut(this)) {
            addTextStickerImmediately(sticker, orderNo, x, y, widthByMobile, heightByMobile, angle);
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    addTextStickerImmediately(sticker, orderNo, x, y, widthByMobile, heightByMobile, angle);
                }
            });
        }

		return this;
	}

	/**
	 * Maps a text sticker the same way, rotating about its centre, but skips the colour and
	 * visibility steps the image add methods perform.
	 */
	protected void addTextStickerImmediately(StickerItem sticker, int orderNo, final float x, final float y, final float widthByMobile, final float heightByMobile, final double angle) {
		float wvalue = this.getWidth();
		float hvalue = this.getHeight();

		Log.i("StickerView", "card width: " + widthByMobile + "\theight: " + heightByMobile);
		Log.i("StickerView", "destW: " + wvalue + "\theight: " + hvalue);

		Log.i("StickerView", "TextSticker width: " + sticker.getWidth() + "\theight: " + sticker.getHeight());

		float scaleX = wvalue / widthByMobile;
		float scaleY = hvalue / heightByMobile;

        float dataX = x * scaleX;
        float dataY = y * scaleY;

        Log.i("StickerView", "(After) offsetX: " + dataX + "\toffsetY: " + dataY);

        Log.e("StickerView", "Text scaleX: " + scaleX + "\tscaleY: " + scaleY);
        sticker.getMatrix().postRotate((float) angle, sticker.getCenter().x, sticker.getCenter().y);
        sticker.getMatrix().postScale(scaleX, scaleY);
        sticker.getMatrix().postTranslate(dataX, dataY);

        currentSticker = sticker;
        sticker.setId(orderNo);
        sticker.setStickerType(stickerType);
        stickers.add(sticker);

        if (operationListener != null) {
            operationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /**
     * Synchronous variant that needs the view already laid out: it uses a 150 dp fit box and
     * applies no colour or visibility.
     */
    public void addStickerCentered(StickerItem sticker, int orderNo, int gravity) {
        try {
            positionSticker(sticker, gravity);

            float iconDefaultSize = DisplayUtils2.dpToPx(150f);
            float width = iconDefaultSize / sticker.getDrawable().getIntrinsicWidth();
            float height = iconDefaultSize / sticker.getDrawable().getIntrinsicHeight();
            float scale = width > height ? height : width;
            sticker.getMatrix().postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            currentSticker = sticker;
            sticker.setId(orderNo);
            sticker.setStickerType(stickerType);
            stickers.add(sticker);
			if (operationListener != null) {
				operationListener.onStickerAdded(sticker);
			}
			invalidate();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * Adds the sticker with its matrix untouched, for stickers whose placement was already set;
	 * colour is not applied.
	 */
	public void addStickerDirect(StickerItem sticker, int orderNo) {
        currentSticker = sticker;
        sticker.setId(orderNo);
        sticker.setStickerType(stickerType);
        if (sticker.getStickerType() == 3) {
            setStickerVisibility(sticker);
        }
        stickers.add(sticker);
        if (operationListener != null) {
            operationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public void setScaleBase(float scaleBaseW, float scaleBaseH) {
        baseWidth = scaleBaseW;
        baseHeight = scaleBaseH;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    /**
     * With a null sticker the destination is zero-filled, so every corner collapses to the origin.
     * dst must hold at least eight floats.
     */
    public void mapStickerPoints(StickerItem sticker, float[] dst) {
        if (sticker == null) {
            Arrays.fill(dst, 0);
			return;
		}
        sticker.getBoundPoints(tempPoints);
        sticker.mapPoints(dst, tempPoints);
    }

    /**
     * Returns the live list itself, so changes made by a caller affect drawing and hit tests
     * directly.
     */
    public List<StickerItem> getAllSticker() {
        Log.e("StickerView", "TEXT SIZE : " + stickers.size());
        return stickers;
    }

	/**
	 * Overrides the View scale getter to return view width over baseWidth, so callers of this
	 * class get that ratio instead of the view's transform scale. A width of 540 against a base of
	 * 1080 gives 0.5.
	 */
	@Override
	public float getScaleX() {
		float result = baseWidth;
		float myWidth = this.getWidth();
		float ds = (float) myWidth / result;
		Log.e("StickerView", "ScaleX : " + ds);
		return ds;
	}

	@Override
	public float getScaleY() {
		float result = baseHeight;
		float myHeight = this.getHeight();
		float ds = (float) myHeight / result;
		Log.e("StickerView", "ScaleY : " + ds);
		return ds;
	}

    public int getStickerCount() {
        return stickers.size();
    }

    /**
     * Selects the first sticker with the given id; if none matches, the selection is left as it
     * was.
     */
    public void setCurrentSticker(int orderNo) {
        if (stickers != null) {
            for (StickerItem sticker : stickers) {
                if (sticker.getId() == orderNo) {
                    currentSticker = sticker;
                    invalidate();
                    break;
                } else {
                    Log.d("StickerView", "the sticker is not in this StickerView");
                }
            }
        }
    }

    /**
     * True when the whole view is locked, or when a sticker is selected and it is locked or
     * hidden. With no selection and the view unlocked it returns false.
     */
    public boolean isEditLocked() {
        if (!locked) {
            if (currentSticker == null || !currentSticker.isLocked() && currentSticker.isVisible()) {
                return false;
            }
            return true;
        }
        return true;
    }

    public StickerView setLocked(boolean locked) {
        this.locked = locked;

        invalidate();

        return this;
    }

    public int getMinClickDelayTime() {
        return minClickDelay;
    }

    /**
     * postInvalidate can be called from any thread, unlike invalidate.
     */
    public StickerView setConstrainedToView(boolean constrained) {
        this.constrained = constrained;

        postInvalidate();

        return this;
    }

    public StickerView setOnStickerOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;

        return this;
    }

	public StickerOperationListener getOnStickerOperationListener() {
		return operationListener;
	}

    public StickerItem getCurrentSticker() {
        return currentSticker;
    }

    /**
     * The live list: edits to it change the icons drawn and hit-tested.
     */
    public List<StickerIcon> getIcons() {
        return icons;
    }

    /**
     * Copies the entries into the internal list, so later changes to the caller's list have no
     * effect.
     */
    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);

        invalidate();
    }

    /**
     * Hides or shows both border and icons together and clears the transient guides.
     */
    public void setControlsHidden(boolean hidden) {
        Log.i("StickerView", "hideControls()");
        showBorder = !hidden;
        showIcons = !hidden;
        showGrid = false;
        showSnapLines = false;
        postInvalidate();
    }

    public void clearGuides() {
        showGrid = false;
        showSnapLines = false;
        postInvalidate();
    }

    /**
     * Same conversion as toSavedSticker without the drawable copy, but it also stores the nine
     * matrix values in Matrix.getValues order. The cast means any sticker that is not a
     * DrawableSticker2 throws ClassCastException here.
     */
    public ImageStickerJson toSavedStickerNoColor(StickerItem sticker, Activity activity) {
        float width = sticker.getRealWidth() / this.getScaleX();
        float height = sticker.getRealHeight() / this.getScaleY();

        ImageStickerJson stickerinfo = new ImageStickerJson();
        stickerinfo.setId(sticker.getId());
        stickerinfo.setXPos(sticker.getPosition()[0] / this.getScaleX());
        stickerinfo.setYPos(sticker.getPosition()[1] / this.getScaleY());
        stickerinfo.setWidth(width);
        stickerinfo.setHeight(height);
        stickerinfo.setOpacity((int) (sticker instanceof DrawableSticker2 ? ((DrawableSticker2) sticker).getOpacity() : 100.0f));
        stickerinfo.setImageStickerImage(sticker.getImage());

        final double angle = sticker.getRotation();

        stickerinfo.setAngle(Double.isNaN(angle) ? 0 : angle);

        stickerinfo.setReEdited(true);

        float[] matrixValues = new float[9];
        ((DrawableSticker2) sticker).getMatrix().getValues(matrixValues);
        stickerinfo.setValues(matrixValues);

        return stickerinfo;
    }

    /**
     * Same output as toSavedStickerNoColor without the activity parameter.
     */
    public ImageStickerJson toSavedStickerValues(StickerItem sticker) {
        float width = sticker.getRealWidth() / this.getScaleX();
        float height = sticker.getRealHeight() / this.getScaleY();

        ImageStickerJson stickerinfo = new ImageStickerJson();
        stickerinfo.setId(sticker.getId());
        stickerinfo.setXPos(sticker.getPosition()[0] / this.getScaleX());
        stickerinfo.setYPos(sticker.getPosition()[1] / this.getScaleY());
        stickerinfo.setWidth(width);
        stickerinfo.setHeight(height);
        stickerinfo.setOpacity((int) (sticker instanceof DrawableSticker2 ? ((DrawableSticker2) sticker).getOpacity() : 100.0f));
        stickerinfo.setImageStickerImage(sticker.getImage());

        stickerinfo.setReEdited(true);
        final double angle = sticker.getRotation();

        stickerinfo.setAngle(Double.isNaN(angle) ? 0 : angle);

        float[] matrixValues = new float[9];
        ((DrawableSticker2) sticker).getMatrix().getValues(matrixValues);
        stickerinfo.setValues(matrixValues);
        return stickerinfo;
    }

    /**
     * Like toEditedLogoSticker, but adds the nine matrix values and leaves out the lock flag and
     * the drawable copy.
     */
    public StickerJson toEditedLogoStickerValues(StickerItem sticker, Activity activity) {
        float width = sticker.getRealWidth() / this.getScaleX();
        float height = sticker.getRealHeight() / this.getScaleY();

        StickerJson stickerinfo = new StickerJson();
        stickerinfo.setId(sticker.getId());
        stickerinfo.setXPos(sticker.getPosition()[0] / this.getScaleX());
        stickerinfo.setYPos(sticker.getPosition()[1] / this.getScaleY());
        stickerinfo.setWidth(width);
        stickerinfo.setHeight(height);
        stickerinfo.setStickerImage(sticker.getImage());
        stickerinfo.setStickerVisible(sticker.isVisible());
        stickerinfo.setColor(sticker.getColor() == -9714276 ? "" : String.format("#%06X", (0xFFFFFF & sticker.getColor())));
        stickerinfo.setStickerColorChange(sticker.isColorChangeable());

        stickerinfo.setOpacity((int) (sticker instanceof DrawableSticker2 ? ((DrawableSticker2) sticker).getOpacity() : 100.0f));
        stickerinfo.setReEdited(true);

        final double angle = sticker.getRotation();

        stickerinfo.setAngle(Double.isNaN(angle) ? 0 : angle);

		float[] matrixValues = new float[9];
		((DrawableSticker2) sticker).getMatrix().getValues(matrixValues);
		stickerinfo.setValues(matrixValues);

		Log.e("StickerView", "Edited Logo Sticker : " + stickerinfo.toString());
		return stickerinfo;
	}

	/**
	 * Same fields as toEditedLogoStickerValues, used with the Move label in the log.
	 */
	public StickerJson toMovedLogoSticker(StickerItem sticker) {
		float width = sticker.getRealWidth() / this.getScaleX();
		float height = sticker.getRealHeight() / this.getScaleY();

		StickerJson stickerinfo = new StickerJson();
		stickerinfo.setId(sticker.getId());
		stickerinfo.setXPos(sticker.getPosition()[0] / this.getScaleX());
		stickerinfo.setYPos(sticker.getPosition()[1] / this.getScaleY());
		stickerinfo.setWidth(width);
		stickerinfo.setHeight(height);
		stickerinfo.setStickerImage(sticker.getImage());
        stickerinfo.setStickerVisible(sticker.isVisible());
        stickerinfo.setColor(sticker.getColor() == -9714276 ? "" : String.format("#%06X", (0xFFFFFF & sticker.getColor())));
        stickerinfo.setStickerColorChange(sticker.isColorChangeable());

        stickerinfo.setOpacity((int) (sticker instanceof DrawableSticker2 ? ((DrawableSticker2) sticker).getOpacity() : 100.0f));
        stickerinfo.setReEdited(true);

        final double angle = sticker.getRotation();

        stickerinfo.setAngle(Double.isNaN(angle) ? 0 : angle);

        float[] matrixValues = new float[9];
        ((DrawableSticker2) sticker).getMatrix().getValues(matrixValues);
        stickerinfo.setValues(matrixValues);

        Log.e("StickerView", "Move Logo Sticker : " + stickerinfo.toString());
        return stickerinfo;
    }

    /**
     * Snaps to the nearest multiple of 45 degrees when within 5 of it. A negative rotation is
     * first mapped into 0 to 360, so -3 becomes 357. A correcting rotation is posted to
     * transformMatrix and showSnapLines is set, so 43 gets +2 and ends at 45. The bands from 220
     * upward correct from the raw signed angle instead: raw -138 normalises to 222, giving -(135 -
     * 138) = 3 and ending at -135. Angles between bands clear showSnapLines.
     */
    private void snapAngle(float rotation, float afterRotation) {

		if (rotation < 0) {
			rotation = 360 - Math.abs(rotation);
		}

		if (rotation >= 0) {
			if (rotation <= 5 && rotation >= 0) {
				showSnapLines = true;
				transformMatrix.postRotate(0 - rotation, midPoint.x, midPoint.y);
			} else if ((rotation >= 40 && rotation <= 45) || (rotation <= 50 && rotation >= 45)) {
				showSnapLines = true;
				transformMatrix.postRotate(45 - rotation, midPoint.x, midPoint.y);
			} else if ((rotation >= 85 && rotation <= 90) || (rotation <= 95 && rotation >= 90)) {
				showSnapLines = true;
				transformMatrix.postRotate(90 - rotation, midPoint.x, midPoint.y);
			} else if ((rotation >= 130 && rotation <= 135) || (rotation <= 140 && rotation >= 135)) {
				showSnapLines = true;
				transformMatrix.postRotate(135 - rotation, midPoint.x, midPoint.y);
			} else if ((rotation >= 175 && rotation <= 180) || (rotation <= 185 && rotation >= 180)) {
				showSnapLines = true;
				transformMatrix.postRotate(180 - rotation, midPoint.x, midPoint.y);
			} else if ((rotation >= 220 && rotation <= 225) || (rotation <= 230 && rotation >= 225)) {
				showSnapLines = true;
				float rotateTo = 0 - (135 - Math.abs(afterRotation));
				transformMatrix.postRotate(rotateTo, midPoint.x, midPoint.y);
			} else if ((rotation >= 265 && rotation <= 270) || (rotation <= 275 && rotation >= 270)) {
				showSnapLines = true;
				float rotateTo = 0 - (90 - Math.abs(afterRotation));
				transformMatrix.postRotate(rotateTo, midPoint.x, midPoint.y);
			} else if ((rotation >= 310 && rotation <= 315) || (rotation <= 320 && rotation >= 315)) {
				showSnapLines = true;
				float rotateTo = 0 - (45 - Math.abs(afterRotation));
				transformMatrix.postRotate(rotateTo, midPoint.x, midPoint.y);
			} else if ((rotation >= 355 && rotation <= 360)) {
				showSnapLines = true;
				float rotateTo = 0 - (0 - Math.abs(afterRotation));
				transformMatrix.postRotate(rotateTo, midPoint.x, midPoint.y);
			} else {
				showSnapLines = false;
			}
		}

	}

	/**
	 * Uses the same 45-degree bands as snapAngle on the rotation truncated to int. In a band it
	 * draws two dashed lines joining midpoints of opposite edges, the sticker's own centre axes,
	 * each end pushed out by about 30 pixels in the direction of that band's angle.
	 */
	private void drawAngleGuides(Canvas canvas, float[] iconPoints) {
		int angle = (int) currentSticker.getRotation();
		if (angle < 0) {
			angle = 360 - Math.abs(angle);
		}
		float x1 = iconPoints[0];
		float y1 = iconPoints[1];
		float x2 = iconPoints[2];
		float y2 = iconPoints[3];
		float x3 = iconPoints[4];
		float y3 = iconPoints[5];
		float x4 = iconPoints[6];
		float y4 = iconPoints[7];
		if (angle >= 0) {
			if (angle <= 5 && angle >= 0) {

				canvas.drawLine((x1 + x3) / 2 - 30, (y1 + y3) / 2 - 0, (x2 + x4) / 2 + 30, (y2 + y4) / 2 + 0, snapPaint);
				canvas.drawLine((x1 + x2) / 2 - 0, (y1 + y2) / 2 - 30, (x3 + x4) / 2 + 0, (y3 + y4) / 2 + 30, snapPaint);

			} else if ((angle >= 40 && angle <= 45) || (angle <= 50 && angle >= 45)) {
				canvas.drawLine((x1 + x3) / 2 - 30, (y1 + y3) / 2 - 30, (x2 + x4) / 2 + 30, (y2 + y4) / 2 + 30, snapPaint);
				canvas.drawLine((x1 + x2) / 2 + 30, (y1 + y2) / 2 - 30, (x3 + x4) / 2 - 30, (y3 + y4) / 2 + 30, snapPaint);

			} else if ((angle >= 85 && angle <= 90) || (angle <= 95 && angle >= 90)) {
				canvas.drawLine((x1 + x3) / 2 - 0, (y1 + y3) / 2 - 30, (x2 + x4) / 2 + 0, (y2 + y4) / 2 + 30, snapPaint);
				canvas.drawLine((x1 + x2) / 2 + 30, (y1 + y2) / 2 - 0, (x3 + x4) / 2 - 30, (y3 + y4) / 2 + 0, snapPaint);

			} else if ((angle >= 130 && angle <= 135) || (angle <= 140 && angle >= 135)) {
				canvas.drawLine((x1 + x3) / 2 + 30, (y1 + y3) / 2 - 30, (x2 + x4) / 2 - 30, (y2 + y4) / 2 + 30, snapPaint);
				canvas.drawLine((x1 + x2) / 2 + 30, (y1 + y2) / 2 + 30, (x3 + x4) / 2 - 30, (y3 + y4) / 2 - 30, snapPaint);

			} else if ((angle >= 175 && angle <= 180) || (angle <= 185 && angle >= 180)) {
				canvas.drawLine((x1 + x3) / 2 + 30, (y1 + y3) / 2 + 0, (x2 + x4) / 2 - 30, (y2 + y4) / 2 - 0, snapPaint);
				canvas.drawLine((x1 + x2) / 2 + 0, (y1 + y2) / 2 + 30, (x3 + x4) / 2 - 0, (y3 + y4) / 2 - 30, snapPaint);

			} else if ((angle >= 220 && angle <= 225) || (angle <= 230 && angle >= 225)) {
				canvas.drawLine((x1 + x3) / 2 + 30, (y1 + y3) / 2 + 30, (x2 + x4) / 2 - 30, (y2 + y4) / 2 - 30, snapPaint);
				canvas.drawLine((x1 + x2) / 2 - 30, (y1 + y2) / 2 + 30, (x3 + x4) / 2 + 30, (y3 + y4) / 2 - 30, snapPaint);

			} else if ((angle >= 265 && angle <= 270) || (angle <= 275 && angle >= 270)) {
				canvas.drawLine((x1 + x3) / 2 + 0, (y1 + y3) / 2 + 30, (x2 + x4) / 2 - 0, (y2 + y4) / 2 - 30, snapPaint);
				canvas.drawLine((x1 + x2) / 2 - 30, (y1 + y2) / 2 + 0, (x3 + x4) / 2 + 30, (y3 + y4) / 2 - 0, snapPaint);

			} else if ((angle >= 310 && angle <= 315) || (angle <= 320 && angle >= 315)) {
				canvas.drawLine((x1 + x3) / 2 - 30, (y1 + y3) / 2 + 30, (x2 + x4) / 2 + 30, (y2 + y4) / 2 - 30, snapPaint);
				canvas.drawLine((x1 + x2) / 2 - 30, (y1 + y2) / 2 - 30, (x3 + x4) / 2 + 30, (y3 + y4) / 2 + 30, snapPaint);

			} else if ((angle >= 355 && angle <= 360)) {
				canvas.drawLine((x1 + x3) / 2 - 30, (y1 + y3) / 2 - 0, (x2 + x4) / 2 + 30, (y2 + y4) / 2 + 0, snapPaint);
				canvas.drawLine((x1 + x2) / 2 - 0, (y1 + y2) / 2 - 30, (x3 + x4) / 2 + 0, (y3 + y4) / 2 + 30, snapPaint);
			}
		}
	}

    /**
     * Callbacks run directly inside the view's methods. onStickerSelected fires on each down that
     * hits a sticker and again on a click, onStickerDragEnded only after a real move, and
     * onStickerZoomEnded when a second finger lifts during ZOOM.
     */
    public interface StickerOperationListener {

        void onStickerAdded(StickerItem sticker);

        void onStickerReplaced(StickerItem sticker);

        void onStickerSelected(StickerItem sticker);

        void onStickerRemoved(StickerItem sticker);

        void onStickerDragEnded(StickerItem sticker);

        void onStickerZoomEnded(StickerItem sticker);

        void onStickerFlipped(StickerItem sticker);

        void onStickerDoubleTapped(StickerItem sticker);
    }

    /**
     * Clears only the snap guides; the grid flag is left as it is.
     */
    public void hideSnapLines() {
        showSnapLines = false;
        invalidate();
    }
}
