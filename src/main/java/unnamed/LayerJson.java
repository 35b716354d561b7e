/*
 * Gson-mapped description of a layer move from one position to another, with a status and a nested
 * list of further moves of the same type. setAllValues copies only the two positions onto an
 * existing instance. clone yields a new instance that shares the nested list.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LayerJson implements Serializable, Cloneable {

    @Expose
    @SerializedName("from_position")
    private Integer fromPosition;

    @Expose
    @SerializedName("to_position")
    private Integer toPosition;

    @Expose
    @SerializedName("status")
    private Integer status;

    /**
     * The list nests the same type, so a tree of moves can be read from JSON, and toString prints
     * it recursively.
     */
    @Expose
    @SerializedName("layer_position_list")
    private ArrayList<LayerJson> layerPositionList;

    public LayerJson() {
    }

    public LayerJson(Integer fromPosition, Integer toPosition) {
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }

    public Integer getFromPosition() {
        return fromPosition;
    }

    public void setFromPosition(Integer fromPosition) {
        this.fromPosition = fromPosition;
    }

    public Integer getToPosition() {
        return toPosition;
    }

    public void setToPosition(Integer toPosition) {
        this.toPosition = toPosition;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public ArrayList<LayerJson> getLayerPositionList() {
        return layerPositionList;
    }

    public void setLayerPositionList(ArrayList<LayerJson> layerPositionList) {
        this.layerPositionList = layerPositionList;
    }

    /**
     * Copies only fromPosition and toPosition; status and layerPositionList keep their current
     * values, and a null argument throws NullPointerException.
     */
    public void setAllValues(LayerJson layerJson) {
        setFromPosition(layerJson.getFromPosition());
        setToPosition(layerJson.getToPosition());
    }



    @Override public String toString() {
        return "LayerJson{" +
                "fromPosition=" + fromPosition +
                ", toPosition=" + toPosition +
                ", status=" + status +
                ", layerPositionList=" + layerPositionList +
                '}';
    }

    /**
     * super.clone already copies each field, so the clone shares layerPositionList with the
     * original: adding a move to one list shows up in both.
     */
    @Override
    public LayerJson clone() throws CloneNotSupportedException {
        // Assign the shallow copy to new reference variable t
        LayerJson t = (LayerJson)super.clone();
        t.fromPosition=fromPosition;
        t.toPosition=toPosition;
        t.status=status;
        t.layerPositionList=layerPositionList;

        return t;
    }

}
