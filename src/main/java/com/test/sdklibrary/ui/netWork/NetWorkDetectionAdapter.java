/*
 * RecyclerView adapter that shows each server's name, its speed state in a colour chosen by that
 * state, and an in-use or switch label. A click on the label hands the row's ServerInfo to the
 * registered ItemClickListener, which the detection screen uses to switch servers. setServers
 * replaces the whole list and redraws every row.
 */
package com.test.sdklibrary.ui.netWork;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.test.sdklibrary.ResLayouts;
import com.test.sdklibrary.ResourceIds;
import com.test.sdklibrary.net.model.ServerInfo;

import java.util.List;

public class NetWorkDetectionAdapter extends RecyclerView.Adapter {

    /**
     * May be null until setServers is first called; getItemCount treats null as an empty list.
     */
    private   List<ServerInfo> servers;
    private   Context          context;

    public NetWorkDetectionAdapter(Context mContext) {
        this.context = mContext;
    }

    public interface ItemClickListener {
        /**
         * The holder always passes 0 as position, so receivers rely on data, which is the row's
         * ServerInfo.
         */
        void onItemClick(int position, Object data);
    }

    private ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setServers(List<ServerInfo> servers) {
        this.servers = servers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return null == servers ? 0 : servers.size();
    }

    /**
     * The cast holds because onCreateViewHolder only creates CourierListHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CourierListHolder) holder).bind(position, servers.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v       = LayoutInflater.from(context).inflate(ResLayouts.uc_view_network_detection_item, parent, false);
        return new CourierListHolder(v);
    }

    public class CourierListHolder extends RecyclerView.ViewHolder {

        TextView                                 nameView;
        TextView                                 speedView;
        TextView                                 statusView;
        /**
         * Reassigned on every bind, so the click listener, which is attached once per holder,
         * reports the row currently shown even after recycling.
         */
        ServerInfo                               serverInfo;

        public CourierListHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ResourceIds.view_network_detection_name);
            speedView = itemView.findViewById(ResourceIds.view_network_detection_speed);
            statusView = itemView.findViewById(ResourceIds.view_network_detection_status);
            // Only the status label is clickable, and clicks are ignored while no listener is set.
            statusView.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onItemClick(0, serverInfo);
                }
            });
        }

        public void bind(int position, ServerInfo item) {
            this.serverInfo = item;
            nameView.setText("" + item.serverName);
            // 快 and 中 each get their own colour; every other state, including 慢 and 异常, gets the
            // third.
            speedView.setTextColor(
                    "快".equals(item.serverState)
                            ? Color.parseColor("#57D1C2")
                            : "中".equals(item.serverState) ? Color.parseColor("#F27E5A")
                            : Color.parseColor("#D23D38"));
            speedView.setText("" + item.serverState);
            // The current server shows 使用中 and the others show 切换; the click handler is active in
            // both cases.
            if (item.isNowUse) {
                statusView.setText("使用中");
                statusView.setTextColor(Color.parseColor("#1D1D26"));
            } else {
                statusView.setText("切换");
                statusView.setTextColor(Color.parseColor("#57D1C2"));
            }
        }
    }
}
