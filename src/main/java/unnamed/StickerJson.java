/*
 * Models one sticker placed on a template as a record that both Gson and Java serialization can
 * handle: position, size, angle, image, colour, opacity, visibility, lock and edit flags, an
 * optional Drawable and a float array. Field initialisers supply defaults that the no-argument
 * constructor keeps. Gson replaces a default only for keys present in the JSON, and an explicit
 * JSON null does overwrite it. setAllValues copies another sticker into this one and clone makes a
 * new one; TemplateJson calls clone for each sticker when it clones a template.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class StickerJson implements Serializable,Cloneable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("xPos")
    @Expose
    private Float xPos;
    @SerializedName("yPos")
    @Expose
    private Float yPos;
    @SerializedName("sticker_image")
    @Expose
    private String stickerImage;
    @SerializedName("angle")
    @Expose
    private Double angle=0D;
    @SerializedName("height")
    @Expose
    private Float height;
    @SerializedName("width")
    @Expose
    private Float width;

    @SerializedName("color")
    @Expose
    private String color;

    @SerializedName("isStickerColorChange")
    @Expose
    private Boolean isStickerColorChange=false;

    /**
     * Defaults to 100; nothing here limits the range, so values from JSON or setOpacity are stored
     * as given.
     */
    @SerializedName("opacity")
    @Expose
    private Integer opacity=100;

    @SerializedName("isReEdited")
    @Expose
    private Boolean isReEdited = false;

    @SerializedName("isStickerVisible")
    @Expose
    private Boolean isStickerVisible = true;

    @SerializedName("isStickerLock")
    @Expose
    private Boolean isStickerLock = false;

    @SerializedName("status")
    @Expose
    private Integer status;

    /**
     * transient keeps the Drawable out of Java serialization, and Gson's default settings skip
     * transient fields too, so it is lost on any round trip and must be set again with
     * setDrawable.
     */
    @SerializedName("drawable")
    @Expose
    private transient Drawable drawable;

    /**
     * Holds nine elements by default. clone() and setAllValues both copy the array.
     */
    @SerializedName("values")
    @Expose
    private float[] values=new float[9];


    /**
     * Leaves out drawable, isStickerVisible and isStickerLock, so two stickers that differ only in
     * those print the same.
     */
    @Override public String toString() {
        return "StickerJson{" +
                "id=" + id +
                ", xPos=" + xPos +
                ", yPos=" + yPos +
                ", stickerImage='" + stickerImage + '\'' +
                ", angle=" + angle +
                ", height=" + height +
                ", width=" + width +
                ", color='" + color + '\'' +
                ", isStickerColorChange=" + isStickerColorChange +
                ", opacity=" + opacity +
                ", isReEdited=" + isReEdited +
                ", status=" + status +
                ", values=" + Arrays.toString(values) +
                '}';
    }

    /**
     * No args constructor for use in serialization
     *
     */
    public StickerJson() {
    }

    /**
     * Sets only the id; every other field keeps its initialiser default or null.
     */
    public StickerJson(Integer id) {
        this.id = id;

    }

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

    public String getStickerImage() {
        return stickerImage;
    }

    public void setStickerImage(String stickerImage) {
        this.stickerImage = stickerImage;
    }

    public Double getAngle() {
        return angle;
    }

    public void setAngle(Double angle) {
        this.angle = angle;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Boolean getStickerColorChange() {
        return isStickerColorChange;
    }

    public void setStickerColorChange(Boolean stickerColorChange) {
        isStickerColorChange = stickerColorChange;
    }

    public Integer getOpacity() {
        return opacity;
    }

    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
    }

    /**
     * Returns the live array, so writes through it change this sticker; setValues likewise stores
     * the given array without copying.
     */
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

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public Boolean getStickerVisible() {
        return isStickerVisible;
    }

    public void setStickerVisible(Boolean stickerVisible) {
        isStickerVisible = stickerVisible;
    }

    public Boolean getStickerLock() {
        return isStickerLock;
    }

    public void setStickerLock(Boolean stickerLock) {
        isStickerLock = stickerLock;
    }

    /**
     * The source must be non-null and have a non-null angle, since getAngle().isNaN() is called on
     * it directly. A NaN angle is stored as 0. drawable is shared with the source; values is
     * copied.
     */
    public void setAllValues(StickerJson stickerJson){
        // Copies every field, including isStickerVisible and isStickerLock, through the setters
        // below; the angle check is the only step that alters a value on the way.
        setId(stickerJson.getId());
        setXPos(stickerJson.getXPos());
        setYPos(stickerJson.getYPos());
        setStickerImage(stickerJson.getStickerImage());
        if(stickerJson.getAngle().isNaN())
            setAngle(0D);
        else
            setAngle(stickerJson.getAngle());
        setHeight(stickerJson.getHeight());
        setWidth(stickerJson.getWidth());
        setColor(stickerJson.getColor());
        setStickerColorChange(stickerJson.getStickerColorChange());
        setOpacity(stickerJson.getOpacity());
        setReEdited(stickerJson.getReEdited());
        setStatus(stickerJson.getStatus());
        setDrawable(stickerJson.getDrawable());
        setStickerVisible(stickerJson.getStickerVisible());
        setStickerLock(stickerJson.getStickerLock());
        setValues(stickerJson.getValues() == null ? null : stickerJson.getValues().clone());
    }

    /**
     * Every reference field except values ends up shared with the original. The boxed numbers,
     * Booleans and Strings cannot be changed in place, so the Drawable is the only live object the
     * two share. If values was set to null, values.clone() throws NullPointerException.
     */
    @Override
    public StickerJson clone() throws CloneNotSupportedException {
        // Assign the shallow copy to new reference variable t
        StickerJson t = (StickerJson)super.clone();
        // super.clone has already copied these fields, so the assignments below leave them as they
        // were; only the values line changes the result.
        t.id=id;
        t.xPos=xPos;
        t.yPos=yPos;
        t.stickerImage=stickerImage;
        t.angle=angle;
        t.height=height;
        t.width=width;
        t.color=color;
        t.isStickerColorChange=isStickerColorChange;
        t.opacity=opacity;
        t.isReEdited=isReEdited;
        t.status=status;
        t.drawable=drawable;
        t.isStickerVisible=isStickerVisible;
        t.isStickerLock=isStickerLock;
        t.values= values.clone();

        return t;
    }

}
