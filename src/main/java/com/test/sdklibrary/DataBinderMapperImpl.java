/*
 * Maps layout ids and view tags to the generated data-binding classes of three activity layouts.
 * getDataBinder turns a layout id into a local index through LAYOUT_IDS, checks that the root
 * view's tag names the expected layout, and constructs the binding. getLayoutId goes the other
 * way, from tag to layout id, through LayoutIdMap. collectDependencies returns two further
 * mappers.
 */
package com.test.sdklibrary;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.test.sdklibrary.databinding.ActivityUcLoginBindingImpl;
import com.test.sdklibrary.databinding.ActivityUcNetworkDetectionBindingImpl;
import com.test.sdklibrary.databinding.ActivityUcSiteListBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, which the > 0
   * checks read as an unknown layout.
   */
  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(3);

  static {
    LAYOUT_IDS.put(ResLayouts.activity_uc_login, 1);
    LAYOUT_IDS.put(ResLayouts.activity_uc_network_detection, 2);
    LAYOUT_IDS.put(ResLayouts.activity_uc_site_list, 3);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag fails here instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must match exactly, including the "_0" suffix; any other tag throws
          // IllegalArgumentException naming the tag received.
          if ("layout/activity_uc_login_0".equals(tag)) {
            return new ActivityUcLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_uc_login is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_uc_network_detection_0".equals(tag)) {
            return new ActivityUcNetworkDetectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_uc_network_detection is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_uc_site_list_0".equals(tag)) {
            return new ActivityUcSiteListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_uc_site_list is invalid. Received: " + tag);
        }
      }
    }
    // Reached for layout ids that are not in LAYOUT_IDS.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // For a known layout, this requires a tag on the first view and then returns null, as it does
    // for null, empty or unknown input.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0, the same "no layout" value the LAYOUT_IDS lookups use.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdMap.layoutIdsByName.get(tag);
    return tmpVal == null ? 0 : tmpVal.intValue();
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for any id but 0, the only one registered.
    String tmpVal = BrIdNames.brIdNames.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ixvoro.android.kit.DataBinderMapperImpl());
    return result;
  }

  private static class BrIdNames {
    static final SparseArray<String> brIdNames = new SparseArray<String>(2);
    static {
      brIdNames.put(0, "_all");
    }
  }

  private static class LayoutIdMap {
    /**
     * Its keys are the tag strings getDataBinder compares against, so tag lookups and binder
     * creation agree only while both lists match.
     */
    static final HashMap<String, Integer> layoutIdsByName = new HashMap<String, Integer>(3);
    static {
      layoutIdsByName.put("layout/activity_uc_login_0", ResLayouts.activity_uc_login);
      layoutIdsByName.put("layout/activity_uc_network_detection_0", ResLayouts.activity_uc_network_detection);
      layoutIdsByName.put("layout/activity_uc_site_list_0", ResLayouts.activity_uc_site_list);
    }
  }
}
