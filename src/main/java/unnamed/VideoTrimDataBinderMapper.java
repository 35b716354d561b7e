/*
 * Maps the activity_video_trim layout to its generated binding for data binding. A layout id is
 * first translated to a local constant through layoutIdMap, and then the root view's tag must
 * match the expected layout tag. Other layouts are handled by the mapper returned from
 * collectDependencies.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;
import java.util.List;

public class VideoTrimDataBinderMapper extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYVIDEOTRIM = 1;

  private static final SparseIntArray layoutIdMap = new SparseIntArray(1);

  static {
    layoutIdMap.put(R.layout.activity_video_trim, LAYOUT_ACTIVITYVIDEOTRIM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an unregistered id, so any layout other than
    // activity_video_trim falls through to null.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYVIDEOTRIM: {
          // A tagged view whose tag names a different layout variant throws instead of returning
          // null.
          if("layout/activity_video_trim_0".equals(tag)) {
            return new VideoTrimmerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video_trim is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for presence; this variant returns null
      // even for the registered layout.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new DataBinderMapperImpl());
    return result;
  }

  @Override
  public int getLayoutId(String tag) {
    // Reverse of layoutIdMap by tag. Any other tag, including null, gives 0.
    if ("layout/activity_video_trim_0".equals(tag)) {
      return R.layout.activity_video_trim;
    }
    return 0;
  }

  /** The layout binds no variables, so no BR id has a name. */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
