/*
 * Lets a signed-in user pick one site from a list passed in the intent and exchange it for a
 * ticket. Each SiteItem's isChecked flag holds the selection. The choose button builds a
 * ChooseSiteReqModel from the checked item and the intent's auth token and sends it through
 * SiteListPresenter. The presenter calls back into onTicket or onFailure, which hide the loading
 * view. A ticket goes to the listener registered on SdkConfigurator, and the screen then closes
 * with RESULT_OK. An empty or missing list shows the no-system layout instead.
 */
package com.test.sdklibrary.ui.siteList;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.test.sdklibrary.ResLayouts;
import com.test.sdklibrary.ResourceIds;
import com.test.sdklibrary.config.SdkConfigurator;
import com.test.sdklibrary.config.UcConstants;
import com.test.sdklibrary.databinding.ActivityUcSiteListBinding;
import com.test.sdklibrary.net.model.request.ChooseSiteReqModel;
import com.test.sdklibrary.net.model.response.SiteItem;
import com.test.sdklibrary.ui.widget.WaitingView;

import java.util.List;

public class UcSiteListActivity extends AppCompatActivity implements SiteListView {
    private ActivityUcSiteListBinding binding;

    private IWXAPI wxApi;
    private SiteListPresenter presenter;

    /**
     * Single-choice list over the intent's items; selection is stored in each SiteItem, not in the
     * views, so it survives recycling.
     */
    class SiteAdapter extends RecyclerView.Adapter<SiteAdapter.SiteViewHolder> {
        List<SiteItem> items;

        public SiteAdapter(List<SiteItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull SiteViewHolder holder, int position) {
            SiteItem item = items.get(position);
            // Null entries are left unbound.
            if (item == null) {
                return;
            }
            holder.nameView.setText(TextUtils.isEmpty(item.ownerSiteName) ? "" : item.ownerSiteName);
            holder.codeView.setText(!TextUtils.isEmpty(item.employeeCode) ? item.employeeCode : "");
            // The old state is read before every box is cleared, so a tap toggles: if A is checked
            // and B is tapped, only B ends up checked; tapping B again leaves none checked.
            holder.selectBox.setOnClickListener((View v) -> {
                boolean isChecked = item.isChecked;
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).isChecked = false;
                }
                item.isChecked = !isChecked;
                notifyDataSetChanged();
            });
            // Set after the listener is attached; since the listener reacts to clicks, not check
            // changes, this call does not trigger the toggle.
            holder.selectBox.setChecked(item.isChecked);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public SiteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(ResLayouts.item_uc_site, parent, false);
            return new SiteViewHolder(v);
        }

        class SiteViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView codeView;
            CheckBox selectBox;

            public SiteViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(ResourceIds.tv_name);
                codeView = itemView.findViewById(ResourceIds.tv_code);
                selectBox = itemView.findViewById(ResourceIds.cb_select);
            }
        }
    }

    private WaitingView loadingHelper;

    private void showLoading() {
        loadingHelper.show();
    }

    private void hideLoading() {
        loadingHelper.hide();
    }

    /**
     * The ticket is only handed on when a listener is registered and the ticket is non-empty;
     * either missing piece shows its own toast and keeps the screen open.
     */
    @Override
    public void onTicket(String ticket) {
        hideLoading();
        String message;
        if (SdkConfigurator.getInstance().ticketResponseListener != null) {
            if (!TextUtils.isEmpty(ticket)) {
                SdkConfigurator.getInstance().ticketResponseListener.onTicketResponse(ticket, this);
                setResult(RESULT_OK, getIntent());
                finish();
                return;
            } else {
                message = "ticket为空";
            }
        } else {
            message = "请设置setOnTicketResponseListener";
        }
        Toast.makeText(this, message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(String code, String error) {
        hideLoading();
        Toast.makeText(this, error,Toast.LENGTH_SHORT).show();
        // Only code 40003, compared as a string and null-safe, also closes the screen; other
        // failures leave it open so the user can try again.
        if (TextUtils.equals(code, String.valueOf(40003))) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, ResLayouts.activity_uc_site_list);
        presenter = new SiteListPresenter(this);
        binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());
        Intent intent = getIntent();
        // Expects authToken, site_list and user_name extras; a missing user_name shows an empty
        // name.
        String authToken = intent.getStringExtra("authToken");
        List<SiteItem> items = intent.getParcelableArrayListExtra("site_list");
        String nickName = intent.getStringExtra("user_name");
        binding.userNameTextView.setText(TextUtils.isEmpty(nickName) ? "" : nickName);
        wxApi = WXAPIFactory.createWXAPI(this, UcConstants.productId);
        wxApi.registerApp(UcConstants.productId);
        loadingHelper = new WaitingView(this);
        // The list, the adapter and the button handler are only set up when at least one site
        // exists.
        if (items != null && items.size() > 0) {
            binding.siteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            binding.siteRecyclerView.setAdapter(new SiteAdapter(items));
            binding.chooseButton.setOnClickListener(v -> {
                ChooseSiteReqModel reqModel = new ChooseSiteReqModel();
                // If more than one item is checked, the last one wins; the adapter's tap handler
                // keeps at most one checked.
                for (SiteItem item : items) {
                    if (item.isChecked) {
                        reqModel.chosenAuth = item.id + "";
                    }
                }
                // Nothing checked leaves chosenAuth empty, so a toast is shown and no request is
                // sent.
                if (TextUtils.isEmpty(reqModel.chosenAuth)) {
                    Toast.makeText(this, "请先选择系统～",Toast.LENGTH_SHORT).show();
                } else {
                    reqModel.accountType = UcConstants.appId;
                    reqModel.authToken = authToken;
                    reqModel.appName = UcConstants.appSecret;

                    // The loading view stays up until onTicket or onFailure hides it.
                    showLoading();
                    presenter.chooseSite(reqModel);
                }
            });
        } else {
            binding.chooseSystemLayout.setVisibility(View.GONE);
            binding.noSystemLayout.setVisibility(View.VISIBLE);
        }
    }
}
