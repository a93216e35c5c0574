/*
 * Shows the version page by formatting a fixed version string into the version_version_name
 * template; onCreate sets the layout and initView fills it.
 */
package com.ixvoro.android.vehicle.view.fragment.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;

/**
 * 版本信息页面
 */
public final class VersionInfoFragment extends ViewFragment {

  @Override protected void initView() {
    setTitle(R.string.setting_version_info);
    TextView vVersion = getView().findViewById(R.id.vVersion);
    String format = getString(R.string.version_version_name);
    vVersion.setText(String.format(format, "1.0.0"));
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.version_info);
  }
}
