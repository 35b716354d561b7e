package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Text on the card: a StaticLayout in its own TextPaint, drawn over an optional background
 * drawable through the sticker matrix. resizeText() measures the text and sets the sticker box;
 * a background drawable with an intrinsic size sets the box instead.
 */
public class TextSticker extends StickerItem {
    private final Context context;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Drawable backgroundDrawable;
    private StaticLayout staticLayout;
    private String text = "";
    private String fontName;
    private float fontSize;
    private int textColor = Color.BLACK;
    private int opacity = 100;
    private float shadowDistance;
    private int shadowColor = Color.TRANSPARENT;
    /**
     * 1 left, 2 centre, 3 right, as TextAlignmentFragment sends them.
     */
    private int textAlign = 2;
    private int stickerWidth, stickerHeight;
    /**
     * Extra space between lines, in pixels.
     */
    private float lineSpacing;

    public TextSticker(Context context) {
        this.context = context;
        textPaint.setColor(textColor);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }
        if (staticLayout == null) {
            resizeText();
        }
        if (staticLayout != null) {
            // The text block is centred vertically in the sticker box.
            float dy = (getHeight() - staticLayout.getHeight()) / 2f;
            canvas.translate(0, Math.max(0, dy));
            staticLayout.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return backgroundDrawable;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        this.backgroundDrawable = drawable;
    }

    @Override
    public int getWidth() {
        if (backgroundDrawable != null && backgroundDrawable.getIntrinsicWidth() > 0) {
            return backgroundDrawable.getIntrinsicWidth();
        }
        return stickerWidth;
    }

    @Override
    public int getHeight() {
        if (backgroundDrawable != null && backgroundDrawable.getIntrinsicHeight() > 0) {
            return backgroundDrawable.getIntrinsicHeight();
        }
        return stickerHeight;
    }

    public int getStickerWidth() {
        return stickerWidth;
    }

    public int getStickerHeight() {
        return stickerHeight;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        staticLayout = null;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        applyPaint();
    }

    /**
     * Opacity 0..100, applied as the text alpha (opacity * 255 / 100).
     */
    public void setOpacity(int opacity) {
        this.opacity = Math.max(0, Math.min(100, opacity));
        applyPaint();
    }

    public int getOpacity() {
        return opacity;
    }

    /**
     * A drop shadow offset by distance on both axes; 0 removes it.
     */
    public void setShadow(float distance, int color) {
        this.shadowDistance = distance;
        this.shadowColor = color;
        applyPaint();
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
        staticLayout = null;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setFont(String fontName, Typeface typeface) {
        this.fontName = fontName;
        textPaint.setTypeface(typeface);
        staticLayout = null;
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * Letter spacing in em (TextPaint units).
     */
    public void setLetterSpacing(float letterSpacing) {
        textPaint.setLetterSpacing(letterSpacing);
        staticLayout = null;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        staticLayout = null;
    }

    public void setUnderline(boolean underline) {
        textPaint.setUnderlineText(underline);
    }

    /**
     * The raw template size; the paint size is set by the caller in pixels.
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public float getFontSize() {
        return fontSize;
    }

    /**
     * Measures the widest line in the current paint, lays the text out at that width and takes
     * the layout's size as the sticker box.
     */
    public void resizeText() {
        float maxWidth = 0;
        for (String line : text.split("\n", -1)) {
            maxWidth = Math.max(maxWidth, textPaint.measureText(line));
        }
        int width = Math.max(1, (int) Math.ceil(maxWidth));
        staticLayout = new StaticLayout(text, textPaint, width, getAlignment(), 1.0f, lineSpacing, false);
        stickerWidth = width;
        stickerHeight = staticLayout.getHeight();
    }

    private Layout.Alignment getAlignment() {
        switch (textAlign) {
            case 1:
                return Layout.Alignment.ALIGN_NORMAL;
            case 3:
                return Layout.Alignment.ALIGN_OPPOSITE;
            default:
                return Layout.Alignment.ALIGN_CENTER;
        }
    }

    private void applyPaint() {
        textPaint.setColor(textColor);
        textPaint.setAlpha(opacity * 255 / 100);
        if (shadowDistance != 0) {
            textPaint.setShadowLayer(Math.max(1f, Math.abs(shadowDistance) / 2f), shadowDistance, shadowDistance, shadowColor);
        } else {
            textPaint.clearShadowLayer();
        }
    }

    @Override
    public void release() {
        backgroundDrawable = null;
        staticLayout = null;
    }
}
