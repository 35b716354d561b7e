/*
 * Models a full design template as read from JSON by Gson: sample image, flags, size, frame,
 * background, audio, lists of image stickers, texts and stickers, and single changed_* entries
 * holding one edited element of each kind. Three copy paths differ in depth and coverage.
 * setAllValue overwrites this instance from another, and copy builds a new one; both share the
 * source's frame, background and lists and skip audio, the preview flag and every changed_* field.
 * clone covers every field, cloning the background, each list element and each changed_* entry,
 * while frame and audio stay shared.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TemplateJson implements Serializable,Cloneable {

    @Expose
    @SerializedName("sample_image")
    private String sampleImg;
    @Expose
    @SerializedName("audio_json")
    private AudioData audioJson;

    @Expose
    @SerializedName("is_featured")
    private Integer isFeatured;
    /**
     * Defaults to true and is exposed through getPreviewOriginal and setPreviewOriginall. Neither
     * setAllValue nor copy carries it across, so a result of copy always has true.
     */
    @Expose
    @SerializedName("is_preview_original")
    private Boolean isPreviewOriginal = true;

    /**
     * Defaults to 0, but the five-argument constructor and both copy paths overwrite it with
     * whatever they are given, null included.
     */
    @Expose
    @SerializedName("is_offline")
    private Integer isOffline = 0;

    @Expose
    @SerializedName("json_id")
    private Integer jsonId;

    @Expose
    @SerializedName("is_portrait")
    private Integer isPortrait;

    @Expose
    @SerializedName("frame_json")
    private FrameStyle frameJson;

    @Expose
    @SerializedName("background_json")
    private BackgroundJson backgroundJson;

    /**
     * These are primitive floats, so a template whose JSON lacks height or width gets 0 rather
     * than null.
     */
    @Expose
    @SerializedName("height")
    private float height;

    @Expose
    @SerializedName("width")
    private float width;

    @Expose
    @SerializedName("image_sticker_json")
    private ArrayList<ImageStickerJson> imageStickerJson = null;

    @Expose
    @SerializedName("text_json")
    private ArrayList<TextJson> textJson = null;

    /**
     * The three lists start as null and stay null if the JSON omits them; clone turns a null list
     * into an empty one.
     */
    @Expose
    @SerializedName("sticker_json")
    private ArrayList<StickerJson> stickerJson = null;

    @Expose
    @SerializedName("is_free")
    private Integer isFree = null;
    @Expose
    @SerializedName("reEdit_Id")
    private Integer reEdit_Id;

    /**
     * The changed_* fields hold one element each; only clone copies them, and it clones each one
     * that is non-null.
     */
    @Expose
    @SerializedName("changed_text_json")
    private TextJson changedTextJson=null;
    @Expose
    @SerializedName("changed_image_sticker_json")
    private ImageStickerJson changedImageStickerJson=null;

    @Expose
    @SerializedName("changed_sticker_json")
    private StickerJson changedStickerJson=null;

    @Expose
    @SerializedName("changed_background_json")
    private BackgroundJson changedBackgroundJson;

    @Expose
    @SerializedName("changed_layer_json")
    private LayerJson changedLayerJson;


    /**
     * No args constructor for use in serialization
     *
     */
    public TemplateJson() {
    }

    /**
     * Sets only jsonId; every other field keeps its default.
     */
    public TemplateJson(Integer jsonId) {
        this.jsonId = jsonId;
    }


    /**
     * Leaves isPortrait, size, frame, background, audio and the lists at their defaults; a null
     * isOffline replaces the 0 default.
     */
    public TemplateJson(String sampleImg, Integer isFeatured, Integer isOffline, Integer jsonId,Integer isFree) {
        super();
        this.sampleImg = sampleImg;
        this.isFeatured = isFeatured;
        this.isOffline = isOffline;
        this.jsonId = jsonId;
        this.isFree=isFree;
    }

    public String getSampleImg() {
        return sampleImg;
    }

    public void setSampleImg(String sampleImg) {
        this.sampleImg = sampleImg;
    }

    public Integer getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(Integer isFeatured) {
        this.isFeatured = isFeatured;
    }

    public Integer getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(Integer isOffline) {
        this.isOffline = isOffline;
    }

    public Integer getJsonId() {
        return jsonId;
    }

    public void setJsonId(Integer jsonId) {
        this.jsonId = jsonId;
    }

    public Integer getIsPortrait() {
        return isPortrait;
    }

    public void setIsPortrait(Integer isPortrait) {
        this.isPortrait = isPortrait;
    }

    public FrameStyle getFrameJson() {
        return frameJson;
    }

    public void setFrameJson(FrameStyle frameJson) {
        this.frameJson = frameJson;
    }

    public BackgroundJson getBackgroundJson() {
        return backgroundJson;
    }

    public void setBackgroundJson(BackgroundJson backgroundJson) {
        this.backgroundJson = backgroundJson;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public ArrayList<ImageStickerJson> getImageStickerJson() {
        return imageStickerJson;
    }

    public void setImageStickerJson(ArrayList<ImageStickerJson> imageStickerJson) {
        this.imageStickerJson = imageStickerJson;
    }

    public ArrayList<TextJson> getTextJson() {
        return textJson;
    }

    public void setTextJson(ArrayList<TextJson> textJson) {
        this.textJson = textJson;
    }

    public ArrayList<StickerJson> getStickerJson() {
        return stickerJson;
    }

    public void setStickerJson(ArrayList<StickerJson> stickerJson) {
        this.stickerJson = stickerJson;
    }

    public Integer getIsFree() {
        return isFree;
    }

    public void setIsFree(Integer isFree) {
        this.isFree = isFree;
    }

    public Integer getReEdit_Id() {
        return reEdit_Id;
    }

    public void setReEdit_Id(Integer reEdit_Id) {
        this.reEdit_Id = reEdit_Id;
    }

    public TextJson getChangedTextJson() {
        return changedTextJson;
    }

    public void setChangedTextJson(TextJson changedTextJson) {
        this.changedTextJson = changedTextJson;
    }

    public ImageStickerJson getChangedImageStickerJson() {
        return changedImageStickerJson;
    }

    public void setChangedImageStickerJson(ImageStickerJson changedImageStickerJson) {
        this.changedImageStickerJson = changedImageStickerJson;
    }

    public StickerJson getChangedStickerJson() {
        return changedStickerJson;
    }

    public void setChangedStickerJson(StickerJson changedStickerJson) {
        this.changedStickerJson = changedStickerJson;
    }

    public BackgroundJson getChangedBackgroundJson() {
        return changedBackgroundJson;
    }

    public void setChangedBackgroundJson(BackgroundJson changedBackgroundJson) {
        this.changedBackgroundJson = changedBackgroundJson;
    }

    public LayerJson getChangedLayerJson() {
        return changedLayerJson;
    }

    public void setChangedLayerJson(LayerJson changedLayerJson) {
        this.changedLayerJson = changedLayerJson;
    }

    public AudioData getAudioJson() {
        return audioJson;
    }

    public void setAudioJson(AudioData audioJson) {
        this.audioJson = audioJson;
    }

    public Boolean getPreviewOriginal() {
        return isPreviewOriginal;
    }

    public void setPreviewOriginall(Boolean previewOriginal) {
        isPreviewOriginal = previewOriginal;
    }

    /**
     * Overwrites this instance field by field from the argument and shares its frame, background
     * and list objects, so a later edit to one of those lists shows in both templates. Audio,
     * isPreviewOriginal and the changed_* fields keep their current values, and a null argument
     * throws NullPointerException.
     */
    public void setAllValue(TemplateJson jsonListObj){

        setSampleImg(jsonListObj.getSampleImg());
        setIsFeatured(jsonListObj.getIsFeatured());
        setHeight(jsonListObj.getHeight());

        setIsFree(jsonListObj.getIsFree());
        setIsOffline(jsonListObj.getIsOffline());
        setJsonId(jsonListObj.getJsonId());
        setIsPortrait(jsonListObj.getIsPortrait());
        setFrameJson(jsonListObj.getFrameJson());
        setBackgroundJson(jsonListObj.getBackgroundJson());

        setWidth(jsonListObj.getWidth());
        setImageStickerJson(jsonListObj.getImageStickerJson());
        setTextJson(jsonListObj.getTextJson());
        setStickerJson(jsonListObj.getStickerJson());
        setReEdit_Id(jsonListObj.getReEdit_Id());
    }

    /**
     * Builds a fresh TemplateJson from the same fields that setAllValue copies. The new object has
     * isPreviewOriginal true, isOffline copied from this one, and null audio and changed_* fields.
     * It shares the lists, so removing a sticker from the copy's list also removes it from this
     * template.
     */
    public TemplateJson copy() {
        TemplateJson job = new TemplateJson();
        job.setSampleImg(this.getSampleImg());
        job.setIsFeatured(this.getIsFeatured());
        job.setHeight(this.getHeight());

        job.setIsFree(this.getIsFree());
        job.setIsOffline(this.getIsOffline());
        job.setJsonId(this.getJsonId());
        job.setIsPortrait(this.getIsPortrait());
        job.setFrameJson(this.getFrameJson());
        job.setBackgroundJson(this.getBackgroundJson());

        job.setWidth(this.getWidth());
        job.setImageStickerJson(this.getImageStickerJson());
        job.setTextJson(this.getTextJson());
        job.setStickerJson(this.getStickerJson());

        job.setReEdit_Id(this.getReEdit_Id());
        return job;
    }

    /**
     * Includes every field except isPreviewOriginal; nested objects and lists print through their
     * own toString.
     */
    @Override public String toString() {
        return "JsonListObj{" +
                "sampleImg='" + sampleImg + '\'' +
                ", isFeatured=" + isFeatured +
                ", isOffline=" + isOffline +
                ", jsonId=" + jsonId +
                ", isPortrait=" + isPortrait +
                ", frameJson=" + frameJson +
                ", backgroundJson=" + backgroundJson +
                ", height=" + height +
                ", width=" + width +
                ", imageStickerJson=" + imageStickerJson +
                ", textJson=" + textJson +
                ", stickerJson=" + stickerJson +
                ", isFree=" + isFree +
                ", reEdit_Id=" + reEdit_Id +
                ", changedTextJson=" + changedTextJson +
                ", changedImageStickerJson=" + changedImageStickerJson +
                ", changedStickerJson=" + changedStickerJson +
                ", changedBackgroundJson=" + changedBackgroundJson +
                ", changedLayerJson=" + changedLayerJson +
                ", audioJson=" + audioJson +
                '}';
    }

    /**
     * Starts from super.clone, which copies every reference, then replaces the background, the
     * three lists and the changed_* entries with clones. frameJson and audioJson are not replaced,
     * so edits to them through the clone reach the original.
     */
    @Override
    public TemplateJson clone() throws CloneNotSupportedException {
        // Assign the shallow copy to new reference variable t
        TemplateJson t = (TemplateJson)super.clone();
        t.sampleImg= sampleImg; //this is immutable so its ok
        t.isPreviewOriginal=isPreviewOriginal;
        t.isFeatured=isFeatured;
        t.isOffline=isOffline;
        t.jsonId=jsonId;
        t.isPortrait=isPortrait;
        // A null background stays null here, whereas a null list comes back empty.
        if(backgroundJson!=null)
            t.backgroundJson= backgroundJson.clone(); //deep copy
        else
            t.backgroundJson=null;
        t.height=height;
        t.width=width;
        // Each helper returns a new list even for null input. For example, a template whose
        // stickerJson is null clones to one whose getStickerJson() is an empty list, so a null
        // test on the clone gives a different answer than on the original.
        t.imageStickerJson=cloneImageStickerList(imageStickerJson);
        t.textJson=cloneTextList(textJson);
        t.stickerJson=cloneStickerList(stickerJson);
        t.isFree=isFree;
        t.reEdit_Id=reEdit_Id;

        // Each changed_* entry is cloned only when it is non-null. Any exception from these clone
        // calls propagates out of this method, whereas the list helpers catch
        // CloneNotSupportedException per element.
        if(changedTextJson!=null)
            t.changedTextJson=changedTextJson.clone();
        else
            t.changedTextJson=null;
        if(changedImageStickerJson!=null)
            t.changedImageStickerJson=changedImageStickerJson.clone();
        else
            t.changedImageStickerJson=null;

        if(changedStickerJson!=null)
            t.changedStickerJson=changedStickerJson.clone();
        else
            t.changedStickerJson=null;
        if(changedLayerJson!=null)
            t.changedLayerJson=changedLayerJson.clone();
        else
            t.changedLayerJson=null;
        if(changedBackgroundJson!=null)
            t.changedBackgroundJson=changedBackgroundJson.clone();
        else
            t.changedBackgroundJson=null;

        return t;
    }



    /**
     * Clones each element into a new list in source order. An element whose clone throws
     * CloneNotSupportedException is left out after its stack trace prints, so the result can be
     * shorter than the source. A null element throws NullPointerException.
     */
    private ArrayList<ImageStickerJson> cloneImageStickerList(ArrayList<ImageStickerJson> arr) {
        ArrayList<ImageStickerJson> arrImageObjects = new ArrayList<ImageStickerJson>();
        if(arr!=null) {
            for (ImageStickerJson element : arr){
                try {
                    arrImageObjects.add(element.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        return arrImageObjects;
    }

    /**
     * Same pattern for stickers, using StickerJson.clone, which copies the values array but shares
     * the Drawable.
     */
    private ArrayList<StickerJson> cloneStickerList(ArrayList<StickerJson> arr) {
        ArrayList<StickerJson> arrStickerObjects = new ArrayList<StickerJson>();
        if(arr!=null) {
            for (StickerJson element : arr){
                try {
                    arrStickerObjects.add(element.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        return arrStickerObjects;
    }

    /**
     * Same pattern for text entries; an empty source gives an empty list, and a failed element
     * clone drops only that element.
     */
    private ArrayList<TextJson> cloneTextList(ArrayList<TextJson> arr) {
        ArrayList<TextJson> arrTextObjects = new ArrayList<TextJson>();
        if(arr!=null) {
            for (TextJson element : arr){
                try {
                    arrTextObjects.add(element.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        return arrTextObjects;
    }
}
