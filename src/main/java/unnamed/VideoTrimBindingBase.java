/*
 * Data-binding base that keeps the trimmer view in a final public field, set once in the
 * constructor after the ViewDataBinding setup.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ui.videotrim.widget.VideoTrimmerView;

public abstract class VideoTrimBindingBase extends ViewDataBinding {
  public final VideoTrimmerView trimmerView;

  protected VideoTrimBindingBase(DataBindingComponent bindingComponent, View root_,
      int localFieldCount, VideoTrimmerView trimmerView) {
    super(bindingComponent, root_, localFieldCount);
    this.trimmerView = trimmerView;
  }
}
