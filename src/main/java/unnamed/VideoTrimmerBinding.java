/*
 * Data binding for a layout whose only views are a root LinearLayout and a VideoTrimmerView. The
 * public constructor maps two views with the id table filled in the static block, passes the
 * trimmer view to the base class and keeps the root. The layout has no variables, so the dirty
 * flags only record whether a rebind is pending.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.digitalvideobusinesscardmakes.R;
import com.ui.videotrim.widget.VideoTrimmerView;

public class VideoTrimmerBinding extends VideoTrimBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray  sViewsWithIds = new SparseIntArray();

    private final LinearLayout rootLayout;
    /**
     * Starts with every bit set; the constructor's invalidateAll then sets it to 1.
     */
    private long dirtyFlags = -1;

    public VideoTrimmerBinding(DataBindingComponent bindingComponent, View view) {
        // 2 is the number of view slots: slot 0 is the root, slot 1 comes from sViewsWithIds.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 2, sIncludes, sViewsWithIds));
    }

    private VideoTrimmerBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0, (VideoTrimmerView)bindings[1]);
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(view);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 1L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Reading and clearing under the lock marks the bindings as done; there is nothing to
            // apply.
            long flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    /** The layout declares no variables, so none is accepted. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /** Nothing is observed, so no field change needs a rebind. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        // Maps trimmer_view to slot 1, so mapBindings stores it at bindings[1] for the
        // constructor's cast.
        sViewsWithIds.put(R.id.trimmer_view, 1);
    }
}
