/*
 * Measures how quickly each configured server answers and lets the user switch to one of them. A
 * round starts one thread per server; each thread times a request to the server's URL, stores the
 * elapsed milliseconds and a speed state in its ServerInfo, then waits on a shared CyclicBarrier.
 * When the last thread arrives, showResults sorts the list by elapsed time and posts the display
 * to the UI thread. onCreate shows the list at once, runs a first round, and wires the start
 * button to repeat it. Tapping a row's label selects that server, updates the repository base URL
 * and closes the screen.
 */
package com.test.sdklibrary.ui.netWork;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.test.sdklibrary.ResLayouts;
import com.test.sdklibrary.databinding.ActivityUcNetworkDetectionBinding;
import com.test.sdklibrary.http.ApiClient;
import com.test.sdklibrary.http.ServerConfig;
import com.test.sdklibrary.http.UcAuthRepository;
import com.test.sdklibrary.net.model.ServerInfo;
import com.test.sdklibrary.ui.widget.WaitingView;
import com.test.sdklibrary.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

import okhttp3.Request;
import okhttp3.Response;

public class NetWorkDetectionActivity extends AppCompatActivity{
    /**
     * Set in onDestroy and read by the posted result runnable, so a round that finishes after the
     * screen is gone updates no views.
     */
    private boolean                             destroyed;
    private ActivityUcNetworkDetectionBinding binding;
    private WaitingView                         loadingHelper;

    NetWorkDetectionAdapter  adapter;
    /**
     * Replaced by ServerConfig.getServerInfos() in onCreate and again at the start of every round;
     * the switch handler searches it by URL.
     */
    List<ServerInfo> servers;

    private void showLoading() {
        loadingHelper.show();
    }

    private void hideLoading() {
        loadingHelper.hide();
    }

    private void restartDetection() {
        startDetection();
    }

    /**
     * Without a connection only a toast is shown and no threads start; otherwise the loading view
     * stays up until the barrier action hides it.
     */
    private void startDetection() {
        if (!DeviceUtils.isNetworkConnected()) {
            Toast.makeText(this, "请检查你的网络",Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();

        servers = ServerConfig.getServerInfos();

        //线程同步计数
        CyclicBarrier barrier = new CyclicBarrier(servers.size(), new Runnable() {
            @Override
            public void run() {
                // Runs once per round, on whichever probe thread reaches the barrier last, so the
                // sort in showResults happens off the UI thread.
                showResults(servers);
            }
        });

        //启动线程
        for(final ServerInfo info : servers) {
            //初始化数据
            info.useTime = "-1";
            // Resetting useTime to -1 keeps the numeric sort parseable, and every probe path
            // overwrites it before awaiting the barrier.
            info.serverState = ServerInfo.STATE_NULL;

            // One thread per server lets the blocking requests overlap, so a round takes about as
            // long as the slowest server rather than the sum of all of them.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    probeServer(info, barrier);
                }
            });
            thread.start();
        }
    }

    /**
     * Records elapsed wall-clock time around one blocking request and classifies the result; both
     * the success and the exception path await the barrier so the round can complete.
     */
    private void probeServer(ServerInfo info, CyclicBarrier barrier) {
        //获得开始时间
        Date start = new Date(System.currentTimeMillis());
        long start_time = start.getTime();
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(info.serverUrl);
            final Request request = builder.build();
            Response response = ApiClient.execute(request);

            Date end = new Date(System.currentTimeMillis());
            long end_time = end.getTime();
            long used_time = end_time - start_time;
            info.useTime = String.valueOf(used_time);
            // Thresholds are inclusive: 800 ms gives 快, 1500 ms gives 中, 2500 ms gives 慢.
            if (response.isSuccessful()) {
                if (used_time <= 1000) {
                    info.serverState = "快";
                } else if (used_time <= 2000) {
                    info.serverState = "中";
                } else {
                    info.serverState = "慢";
                }
            } else {
                // A reply outside the 2xx range is marked 异常 whatever its time.
                info.serverState = "异常";
            }
            response.close();
            // Awaited only after useTime and serverState are filled in, because the barrier action
            // reads every entry.
            barrier.await();
        } catch (Exception e) {
            // Request errors land here as well as barrier failures; the elapsed time is still
            // stored so the entry sorts, and the barrier is still awaited so the other threads are
            // not left waiting on this one.
            Log.e("timeSync Error", String.valueOf(e.getMessage()));
            //获得结束时间
            Date end = new Date(System.currentTimeMillis());
            long end_time = end.getTime();
            long used_time = end_time - start_time;
            info.useTime = String.valueOf(used_time);
            info.serverState = "异常";
            try {
                barrier.await();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Sorts the shared list in place, fastest first, then shows it on the UI thread.
     */
    private void showResults(final List<ServerInfo> results) {
        Collections.sort(results, new Comparator<ServerInfo>() {
            @Override
            public int compare(ServerInfo o1, ServerInfo o2) {
                // Both values are numeric strings set by probeServer; for example, 350 sorts
                // before 1800.
                long l1 = Long.parseLong(o1.useTime);
                long l2 = Long.parseLong(o2.useTime);
                if (l1 > l2) {
                    return 1;
                } else if(l1 < l2){
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // The barrier action runs on a worker thread, so the toast, loading view and adapter are
        // only touched inside runOnUiThread.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!destroyed) {
                    Toast.makeText(NetWorkDetectionActivity.this, "检测完毕",Toast.LENGTH_SHORT).show();
                    hideLoading();

                    for (final ServerInfo info : results) {
                        // The in-use entry is the one whose URL equals the configured base URL
                        // followed by uc/healthy; an empty base URL marks none.
                        if (!TextUtils.isEmpty(ServerConfig.getServerBaseUrl()) && (ServerConfig.getServerBaseUrl() + "uc/healthy").equals(info.serverUrl)) {
                            info.isNowUse = true;
                        }
                    }

                    adapter.setServers(results);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, ResLayouts.activity_uc_network_detection);
        binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());
        loadingHelper = new WaitingView(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new NetWorkDetectionAdapter(this);
        servers = new ArrayList<>();

        // The list is shown and the in-use entry is marked before any times are known; the first
        // detection round then refills it.
        servers = ServerConfig.getServerInfos();

        binding.recyclerView.setAdapter(adapter);
        for (final ServerInfo info : servers) {
            if (!TextUtils.isEmpty(ServerConfig.getServerBaseUrl()) && (ServerConfig.getServerBaseUrl() + "uc/healthy").equals(info.serverUrl)) {
                info.isNowUse = true;
            }
        }
        adapter.setServers(servers);
        adapter.setListener(new NetWorkDetectionAdapter.ItemClickListener(){
            @Override
            public void onItemClick(int position, Object o) {
                //切换
                ServerInfo newInfo = (ServerInfo) o;
                // Matching is by URL; the server is then selected by name, the repository base URL
                // is taken from the config for that name, and the screen closes.
                for (final ServerInfo info : servers) {
                    if (newInfo.serverUrl.equals(info.serverUrl)) {
                        ServerConfig.selectServer(info.serverName);
                        UcAuthRepository.setBaseUrl(ServerConfig.getServerUrl(info.serverName));
                        Toast.makeText(NetWorkDetectionActivity.this, "切换服务器成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        });

        // Detection starts automatically when the screen opens; the start button repeats it.
        restartDetection();

        binding.startButton.setOnClickListener((View v) -> {
            //进行重新测试
            startDetection();
        });
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
