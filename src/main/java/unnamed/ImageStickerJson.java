/*
 * Describes one image sticker placed on a design: position, size, rotation, rounding, opacity, a
 * status and type code, and a nine-float values array. Gson fills it through the keyed fields.
 * setAllValues overwrites an existing instance from another one, and clone() makes a fresh copy.
 * Both give the copy its own values array but share the Drawable, so a later edit to one sticker's
 * values array leaves the other's unchanged. The Drawable is a runtime-only field and is not
 * written by Java serialization.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class ImageStickerJson implements Serializable, Cloneable {
    @SerializedName("id")
    @Expose
    private Integer id;

    public Float getXPos() {
        return xPos;
    }

    public void setXPos(Float xPos) {
        this.xPos = xPos;
    }

    public Float getYPos() {
        return yPos;
    }

    public void setYPos(Float yPos) {
        this.yPos = yPos;
    }

    public String getImageStickerImage() {
        return imageStickerImage;
    }

    public void setImageStickerImage(String imageStickerImage) {
        this.imageStickerImage = imageStickerImage;
    }
    public Double getAngle() {
        return angle;
    }
    public void setAngle(Double angle) {
        this.angle = angle;
    }

    public Integer getIsRound() {
        return isRound;
    }

    public void setIsRound(Integer isRound) {
        this.isRound = isRound;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public Integer getOpacity() {
        return opacity;
    }

    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
    }

    public float[] getValues() {
        return values;
    }

    public void setValues(float[] values) {
        this.values = values;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getReEdited() {
        return isReEdited;
    }

    public void setReEdited(Boolean reEdited) {
        isReEdited = reEdited;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Boxed Float, so null until parsed or set. setAllValues copies it without unboxing, so null
     * passes through.
     */
    @SerializedName("xPos")
    @Expose
    private Float xPos;

    public boolean isModified() {
        return isModified;
    }

    public void setModified(boolean modified) {
        isModified = modified;
    }

    @SerializedName("yPos")
    @Expose
    private Float yPos;

    public Integer getFieldType() {
        return fieldType;
    }

    public void setFieldType(Integer fieldType) {
        this.fieldType = fieldType;
    }

    @SerializedName("image_sticker_image")
    @Expose
    private String imageStickerImage;

    /**
     * Defaults to 0.0. It must stay non-null for setAllValues, which unboxes the source's angle
     * into a double.
     */
    @SerializedName("angle")
    @Expose
    private Double angle = 0.0D;
    @SerializedName("is_round")
    @Expose
    private Integer isRound;
    @SerializedName("height")
    @Expose
    private Float height;
    @SerializedName("width")
    @Expose
    private Float width;
    /**
     * Defaults to 100 when the JSON omits "opacity".
     */
    @SerializedName("opacity")
    @Expose
    private Integer opacity = 100;

    public ImageStickerJson() {
    }

    public ImageStickerJson(Integer id) {
        this.id = id;
    }
    /**
     * Defaults to -1 when "field_type" is missing, so -1 stands apart from any value the JSON
     * supplies.
     */
    @SerializedName("field_type")
    @Expose
    private Integer fieldType = -1;
    @SerializedName("isReEdited")
    @Expose
    private Boolean isReEdited = false;

    @SerializedName("status")
    @Expose
    private Integer status;

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Marked transient, so Java serialization skips it. Gson's default setup also skips transient
     * fields. After a round trip the drawable is null and has to be assigned again.
     */
    @SerializedName("drawable")
    @Expose
    private transient Drawable drawable;

    @SerializedName("isModified")
    @Expose
    private boolean isModified = false;

    /**
     * Nine floats, all zero at first. clone() and setAllValues give the copy its own array.
     */
    @SerializedName("values")
    @Expose
    private float[] values = new float[9];

    /**
     * Copies every field from imageSticker, including id. The drawable is shared; the values array
     * is copied, so a later edit to one array stays in that sticker.
     */
    public void setAllValues(ImageStickerJson imageSticker) {
        this.setId(imageSticker.getId());
        this.setXPos(imageSticker.getXPos());
        this.setYPos(imageSticker.getYPos());
        this.setImageStickerImage(imageSticker.getImageStickerImage());
        // Unboxes the source's angle, so a source whose angle was set to null throws
        // NullPointerException here.
        double angle = imageSticker.getAngle();
        // Replaces a NaN angle with 0.0. For example, NaN is stored as 0.0 and 45.0 is stored as
        // 45.0.
        if (Double.isNaN(angle)) {
            angle = 0.0D;
        }

        this.setAngle(angle);
        this.setIsRound(imageSticker.getIsRound());
        this.setHeight(imageSticker.getHeight());
        this.setWidth(imageSticker.getWidth());
        this.setOpacity(imageSticker.getOpacity());
        this.setFieldType(imageSticker.getFieldType());
        this.setReEdited(imageSticker.getReEdited());
        this.setStatus(imageSticker.getStatus());
        this.setModified(imageSticker.isModified());
        this.setDrawable(imageSticker.getDrawable());
        this.setValues(imageSticker.getValues() == null ? null : imageSticker.getValues().clone());
    }

    @Override
    public String toString() {
        // Prints values through Arrays.toString, so all nine numbers appear. The drawable is left
        // out.
        return "ImageStickerJson{id=" + this.id + ", xPos=" + this.xPos + ", yPos=" + this.yPos + ", imageStickerImage='" + this.imageStickerImage + '\'' + ", angle=" + this.angle + ", isRound=" + this.isRound + ", height=" + this.height + ", width=" + this.width + ", opacity=" + this.opacity + ", fieldType=" + this.fieldType + ", isReEdited=" + this.isReEdited + ", status=" + this.status + ", isModified=" + this.isModified + ", values=" + Arrays.toString(this.values) + '}';
    }

    @Override
    public ImageStickerJson clone() throws CloneNotSupportedException {
        // super.clone() already copies every field shallowly. The assignments below repeat that
        // copy, and only the values line changes what the clone holds.
        ImageStickerJson imageSticker = (ImageStickerJson) super.clone();
        imageSticker.id = this.id;
        imageSticker.xPos = this.xPos;
        imageSticker.yPos = this.yPos;
        imageSticker.imageStickerImage = this.imageStickerImage;
        imageSticker.angle = this.angle;
        imageSticker.isRound = this.isRound;
        imageSticker.height = this.height;
        imageSticker.width = this.width;
        imageSticker.opacity = this.opacity;
        imageSticker.fieldType = this.fieldType;
        imageSticker.isReEdited = this.isReEdited;
        imageSticker.status = this.status;
        imageSticker.isModified = this.isModified;
        // Gives the clone its own array. values must be non-null here, whereas setAllValues
        // accepts a null array and passes it on.
        imageSticker.values = (float[]) this.values.clone();
        imageSticker.drawable = this.drawable;
        return imageSticker;
    }
}
