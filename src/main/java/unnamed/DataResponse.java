/*
 * Gson response type that adds to BaseResponse the template found under the JSON key data, exposed
 * through getData and setData.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private TemplateJson templateJson;

    public TemplateJson getData() {
        return templateJson;
    }

    public void setData(TemplateJson templateJson) {
        this.templateJson = templateJson;
    }
}
