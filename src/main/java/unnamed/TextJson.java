/*
 * Holds the position, styling and text of one text item. Gson reads and writes it under the key in
 * each @SerializedName, and it also works with Java serialization. Gson builds instances through
 * the no-argument constructor, so the field initializers act as defaults when a key is absent.
 * There are two copy paths: setAllValues overwrites an existing instance from another, and clone
 * makes a new one. Both give the copy its own values array while sharing the immutable strings and
 * boxed numbers.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Cloneable is required for super.clone() in clone to succeed instead of throwing
 * CloneNotSupportedException.
 */
public class TextJson implements Serializable , Cloneable {
    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("xPos")
    private Float xPos;

    @Expose
    @SerializedName("yPos")
    private Float yPos;

    @Expose
    @SerializedName("color")
    private String color;

    /**
     * Stored in JSON under "fontPath" while the Java side calls it fontName; the key, not the
     * field name, must match stored data.
     */
    @Expose
    @SerializedName("fontPath")
    private String fontName;

    /**
     * Primitive, so it reads as 0 when the key is absent and can never be null, unlike the boxed
     * numeric fields.
     */
    @Expose
    @SerializedName("size")
    private float size;

    @Expose
    @SerializedName("bg_image")
    private String bgImage;

    @Expose
    @SerializedName("texture_image")
    private String textureImage;

    @Expose
    @SerializedName("opacity")
    private Integer opacity;

    /**
     * Defaults to 0.0 so that setAllValues, which unboxes the source angle, does not fail on an
     * instance whose angle was never set.
     */
    @Expose
    @SerializedName("angle")
    private Double angle = 0.0;

    @Expose
    @SerializedName("shadowColor")
    private String shadowColor;

    /**
     * Starts at 0.0, so getShadowRadius returns 0.0 rather than null for instances lacking the
     * key.
     */
    @Expose
    @SerializedName("shadowRadius")
    private Double shadowRadius = 0.0;

    @Expose
    @SerializedName("shadowDistance")
    private Float shadowDistance;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("alignment")
    private Integer textAlign;

    /**
     * -1 is the value kept when the JSON has no "field_type" key.
     */
    @Expose
    @SerializedName("field_type")
    private Integer fieldType =-1;

    @Expose
    @SerializedName("line_spacing")
    private Float line_spacing;

    /**
     * The key is spelled "latter_spacing", matching the field and its accessors; renaming either
     * side stops existing JSON from being read into it.
     */
    @Expose
    @SerializedName("latter_spacing")
    private Float latter_spacing;

    /**
     * Starts false, so getReEdited returns false rather than null for new instances or JSON that
     * lacks the key.
     */
    @Expose
    @SerializedName("isReEdited")
    private Boolean isReEdited=false;

    @Expose
    @SerializedName("status")
    private Integer status;

    /**
     * Nine zeros by default. clone copies this array and requires it to be non-null, while
     * setAllValues also accepts a null source array.
     */
    @Expose
    @SerializedName("values")
    private float[] values = new float[9];

    @Expose
    @SerializedName("isUnderline")
    private Boolean isUnderline = false;

    @Expose
    @SerializedName("text_style")
    private Integer textStyle = 0;

    /**
     * Gson uses this constructor, which is what makes the field initializers act as defaults.
     */
    public TextJson() {
    }

    public TextJson(Integer id) {
        this.id = id;
    }

    public Boolean getUnderline() {
        return isUnderline;
    }

    public void setUnderline(Boolean underline) {
        isUnderline = underline;
    }

    public Integer getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(Integer textStyle) {
        this.textStyle = textStyle;
    }

    public Integer getFieldType() {
        return fieldType;
    }

    public void setFieldType(Integer fieldType) {
        this.fieldType = fieldType;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getTextureImage() {
        return textureImage;
    }

    public void setTextureImage(String textureImage) {
        this.textureImage = textureImage;
    }

    public Integer getOpacity() {
        return opacity;
    }

    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
    }

    public Double getAngle() {
        return angle;
    }

    public void setAngle(Double angle) {
        this.angle = angle;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public Double getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(Double shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public Float getShadowDistance() {
        return shadowDistance;
    }

    public void setShadowDistance(Float shadowDistance) {
        this.shadowDistance = shadowDistance;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Integer textAlign) {
        this.textAlign = textAlign;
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

    public Float getLine_spacing() {
        return line_spacing;
    }

    /**
     * Takes a primitive float although the field and getter are boxed, so this setter cannot store
     * null.
     */
    public void setLine_spacing(float line_spacing) {
        this.line_spacing = line_spacing;
    }

    public Float getLatter_spacing() {
        return latter_spacing;
    }

    public void setLatter_spacing(float latter_spacing) {
        this.latter_spacing = latter_spacing;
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
     * Copies every field from another instance into this one. The source's angle must be non-null,
     * because it is unboxed to a primitive on the way through.
     */
    public void setAllValues(TextJson textJson){
        setId(textJson.getId());
        setXPos(textJson.getXPos());
        setYPos(textJson.getYPos());
        setColor(textJson.getColor());
        setFontName(textJson.getFontName());
        // getSize returns a primitive, so this step never fails, even when the source was never
        // given a size.
        setSize(textJson.getSize());
        setBgImage(textJson.getBgImage());
        setTextureImage(textJson.getTextureImage());
        setOpacity(textJson.getOpacity());
        double textAngle =textJson.getAngle();
        // A NaN angle is reset to 0.0, so a source with angle NaN yields a copy with angle 0.0;
        // any other value, infinities included, passes through unchanged.
        if(Double.isNaN(textAngle)) {
            textAngle =0.0;
        }
        setAngle(textAngle);
        setShadowColor(textJson.getShadowColor());
        setShadowDistance(textJson.getShadowDistance());
        setShadowRadius(textJson.getShadowRadius());
        setText(textJson.getText());
        setTextAlign(textJson.getTextAlign());
        setFieldType(textJson.getFieldType());
        // Direct assignment lets a null spacing be copied from the source; passing it through the
        // primitive-float setter would throw NullPointerException when unboxing.
        line_spacing = textJson.getLine_spacing();
        latter_spacing = textJson.getLatter_spacing();
        // Copies the array, like clone(), so later edits to one object's values stay in that object.
        setValues(textJson.getValues() == null ? null : textJson.getValues().clone());
        setReEdited(textJson.getReEdited());
        setStatus(textJson.getStatus());
        setUnderline(textJson.getUnderline());
        setTextStyle(textJson.getTextStyle());
    }

    @Override
    public String toString() {
        // Lists every field; Arrays.toString prints the contents of values, or "null" if the array
        // is null.
        return "TextJson{" +
                "id=" + id +
                ", xPos=" + xPos +
                ", yPos=" + yPos +
                ", color='" + color + '\'' +
                ", fontName='" + fontName + '\'' +
                ", size=" + size +
                ", bgImage='" + bgImage + '\'' +
                ", textureImage='" + textureImage + '\'' +
                ", opacity=" + opacity +
                ", angle=" + angle +
                ", shadowColor='" + shadowColor + '\'' +
                ", shadowRadius=" + shadowRadius +
                ", shadowDistance=" + shadowDistance +
                ", text='" + text + '\'' +
                ", textAlign=" + textAlign +
                ", fieldType=" + fieldType +
                ", line_spacing=" + line_spacing +
                ", latter_spacing=" + latter_spacing +
                ", isReEdited=" + isReEdited +
                ", status=" + status +
                ", values=" + Arrays.toString(values) +
                ", isUnderline=" + isUnderline +
                ", textStyle=" + textStyle +
                '}';
    }

    @Override
    public TextJson clone() throws CloneNotSupportedException {
        // super.clone already copies every field by reference. The assignments below keep those
        // same references, and only values gets a new array, so edits to one instance's values
        // don't reach the other.
        TextJson clone = (TextJson) super.clone();
        clone.id = this.id;
        clone.xPos = this.xPos;
        clone.yPos = this.yPos;
        clone.color = this.color;
        clone.fontName = this.fontName;
        clone.size = this.size;
        clone.bgImage = this.bgImage;
        clone.textureImage = this.textureImage;
        clone.opacity = this.opacity;
        clone.angle = this.angle;
        clone.shadowColor = this.shadowColor;
        clone.shadowRadius = this.shadowRadius;
        clone.shadowDistance = this.shadowDistance;
        clone.text = this.text;
        clone.textAlign = this.textAlign;
        clone.fieldType = this.fieldType;
        clone.line_spacing = this.line_spacing;
        clone.latter_spacing = this.latter_spacing;
        clone.isReEdited = this.isReEdited;
        clone.status = this.status;
        clone.values = this.values.clone(); // Deep copy for float array
        clone.isUnderline = this.isUnderline;
        clone.textStyle = this.textStyle;
        return clone;
    }
}
