/*
 * Wraps the json_list array as TemplateJson objects; the field and accessors are named ImageList
 * but hold templates, and the list is null when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonListData implements Serializable {
    @SerializedName("json_list")
    @Expose
    private ArrayList<TemplateJson> ImageList = null;


    public ArrayList<TemplateJson> getImageList() {
        return ImageList;
    }

    public void setImageList(ArrayList<TemplateJson> imageList) {
        this.ImageList = imageList;
    }


}
