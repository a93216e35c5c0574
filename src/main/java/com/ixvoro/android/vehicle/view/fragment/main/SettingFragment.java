/*
 * Builds the settings screen: it shows the current host and zone, shows the IP-change entry only
 * in dev mode, and sends taps on seven entries to a new page, a confirm dialog or an app-wide
 * event. Version-check taps do not open anything directly. They post EVENT_APP_UPDATE to the
 * shared main-data holder. The observer registered at the end of initView consumes that event,
 * clears it and drives the one UpdateFragment kept in a field. A zone picked in ZoneFragment
 * updates the label and sets zoneChanged, which onBackPressed reports as the fragment result
 * before leaving.
 */
package com.ixvoro.android.vehicle.view.fragment.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.ixvoro.android.kit.view.BestFragment;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.common.CommonKt;
import com.ixvoro.android.vehicle.data.login.ZoneResponse;
import com.ixvoro.android.vehicle.view.fragment.ZoneFragment;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;
import com.ixvoro.android.vehicle.view.fragment.setting.FeedbackFragment;
import com.ixvoro.android.vehicle.view.fragment.setting.ModifyPasswordFragment;
import com.ixvoro.android.vehicle.view.fragment.setting.VersionInfoFragment;
import com.ixvoro.android.vehicle.view.fragment.update.UpdateFragment;

import java.util.Arrays;
import java.util.Objects;

/**
 * 设置页面
 */
public final class SettingFragment extends ViewFragment {
  /**
   * Set only by the zone-picker callback and never reset, so every later back press reports the
   * change.
   */
  boolean zoneChanged;
  /**
   * One instance for the fragment's whole life, so repeated update requests reuse it instead of
   * adding a second copy.
   */
  private final UpdateFragment updateFragment = new UpdateFragment();

  @Override protected void initView() {
    setTitle(R.string.main_common_setting);
    // Outside dev mode the IP-change row is GONE, so its click branch cannot be reached.
    getView().findViewById(R.id.vChangeIp).setVisibility(CommonKt.appManager().isDev() ? View.VISIBLE : View.GONE);
    TextView tvHost = getView().findViewById(R.id.tvHost);
    tvHost.setText(CommonKt.appManager().getHostName());
    TextView tvArea = getView().findViewById(R.id.tvArea);
    tvArea.setText(CommonKt.appManager().getZone().getZoneName());
    // One listener serves all seven entries. It tells them apart by comparing the clicked view with
    // a fresh lookup of each id.
    setOnClickListener(Arrays.asList(new View[]{getView().findViewById(R.id.vModifyPassword),
        getView().findViewById(R.id.vVersionInfo),
        getView().findViewById(R.id.vArea),
        getView().findViewById(R.id.vChangeIp), getView().findViewById(R.id.vLogout),
        getView().findViewById(R.id.vFeedback), getView().findViewById(R.id.vAbout)}),
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            BestFragment fragment;
            if (Objects.equals(v, getView().findViewById(R.id.vModifyPassword))) {
              fragment = new ModifyPasswordFragment();
            } else if (Objects.equals(v, getView().findViewById(R.id.vFeedback))) {
              fragment = new FeedbackFragment();
            } else if (Objects.equals(v, getView().findViewById(R.id.vAbout))) {
              fragment = new VersionInfoFragment();
            } else if (Objects.equals(v, getView().findViewById(R.id.vVersionInfo))) {
              // Posts an event instead of opening the update page here; the main-data observer
              // registered below does the actual showing.
              CommonKt.appManager().setMainData(CommonKt.EVENT_APP_UPDATE);
              return;
            } else if (Objects.equals(v, getView().findViewById(R.id.vLogout))) {
              // Logout runs only after the user confirms; the negative button has a null listener,
              // so cancel just closes the dialog.
              newDialogBuilder().setMessage(R.string.tip_logout_confirm)
                  .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      CommonKt.appManager().logout(SettingFragment.this);
                    }
                  })
                  .setNegativeButton(R.string.text_cancel, null)
                  .show();
              return;
            } else if (!Objects.equals(v, getView().findViewById(R.id.vArea))) {
              if (Objects.equals(v, getView().findViewById(R.id.vChangeIp))) {
                // The chosen host comes back through the observer and replaces the host label
                // shown in initView.
                CommonKt.appManager().showIpChoose(SettingFragment.this, new Observer<String>() {
                  @Override public void onChanged(String s) {
                    TextView tvHost = getView().findViewById(R.id.tvHost);
                    tvHost.setText(s);
                  }
                });
              }
              return;
            } else {
              // The zone picker reports its choice through this callback; only a ZoneResponse
              // result updates the label and marks the change.
              fragment = new ZoneFragment().setFragmentResult(new ViewCallback<Object>() {
                @Override public void onViewCallback(Object object) {
                  if (object instanceof ZoneResponse) {
                    TextView tvArea = getView().findViewById(R.id.tvArea);
                    tvArea.setText(((ZoneResponse) object).getZoneName());
                    zoneChanged = true;
                  }
                }
              });
            }
            // Reached only by the password, feedback, about and zone branches; every other branch
            // has already returned.
            fragment.show(getActivity());
          }
        });
    CommonKt.appManager().getMainData().observe(getFragment(), new Observer<Object>() {
      @Override public void onChanged(Object o) {
        if (Objects.equals(o, CommonKt.EVENT_APP_UPDATE)) {
          // Cleared at once, so if the stored value is delivered again, the update page is not
          // triggered a second time.
          CommonKt.appManager().setMainData(null);
          // If the update page is already attached, it is asked to check again rather than being
          // shown twice.
          if (updateFragment.isAdded()) {
            updateFragment.clickCheck();
          } else {
            updateFragment.setBackground(false);
            updateFragment.showAsDialog(getActivity());
          }
        }
      }
    });
  }

  @Override protected boolean onBackPressed() {
    // Sends the result only when a zone was picked; the back navigation still goes through the
    // super call either way.
    if (zoneChanged) {
      onFragmentResult(zoneChanged);
    }

    return super.onBackPressed();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setting);
  }
}
