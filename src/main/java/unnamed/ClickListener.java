package unnamed;

import android.graphics.Typeface;

/**
 * The editor-tool callback: the text, sticker and background option panels forward each user
 * action to the editor host through it. Several panels name the same action differently, so
 * every name they call is declared.
 */
public interface ClickListener {
    // Text panel
    void onFragmentClosed(int type);

    void onEditTextClicked();

    void onLeftControlPressed();

    void onRightControlPressed();

    void onTopControlPressed();

    void onBottomControlPressed();

    void onTouchReleased();

    // Rotation
    void onRotationChanged(float rotation);

    void onClockWiseRotate();

    void onAntiClockWiseRotate();

    void onRotateTouchEnd();

    void onRotationChange(float rotation);

    void rotateClockwise();

    void rotateAntiClockwise();

    void onControlReleased();

    // Zoom
    void onZoomProgress(boolean increase);

    void onZoomIn();

    void onZoomOut();

    void onZoomFinished();

    void onZoomInPressed();

    void onZoomOutPressed();

    // Colour
    void onTextColorChanged(int color);

    void onColorPickerClicked();

    void onColorChosen(int color);

    void openColorPicker();

    // Font
    void onFontSelected(int position, String fontPath, Typeface typeface);

    void onFontClick(int position, String fontPath, Typeface typeface);

    // Style
    void onAlignmentChanged(int alignment);

    void onUnderlineChanged(boolean underline);

    void onUpperCaseClicked();

    void onLowerCaseClicked();

    void onTitleCaseClicked();

    // Sliders
    void onShadowChanged(int shadow, int color);

    void onOpacityChanged(int opacity);

    void onOpacityChange(int opacity);

    void onOpacityChangeEnd();

    void onLetterSpacingChanged(float letterSpacing);

    void onLetterSpacingTouchEnd();

    void onLineSpacingChanged(float lineSpacing);

    void onTrackingStopped();

    // Sticker and background
    void onCancelOption(int option);

    void onCancel(int option);

    void onAddToGallery();

    void setOptionMode(int mode);

    void onEraser();

    void moveUp();

    void moveDown();

    void moveLeft();

    void moveRight();

    void onAspectCropRequested();

    void onShapeCropped(String fileUri);
}
