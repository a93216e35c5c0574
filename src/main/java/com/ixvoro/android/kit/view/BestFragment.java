/*
 * Base page that runs either as a full page inside BestActivity or as a dialog through
 * DialogFragment.show. The layout id set before view creation is inflated in onCreateView, and
 * initView follows. Permission requests and result-returning activity starts share one mechanism:
 * each gets a request code mapped to its callback in requests, and the matching result method
 * takes the callback out and calls it once. Values flow back to callers through the fragmentResult
 * callback, the list of view callbacks and the data LiveData.
 */
package com.ixvoro.android.kit.view;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoro.android.kit.core.BestKit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 页面基类：用show(Context)作为独立页面（BestActivity）显示，用showAsDialog作为对话框显示。
 */
public class BestFragment extends DialogFragment {

    public interface ViewCallback<T> {
        void onViewCallback(T data);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A cached pool shared by every instance for asyncTask: idle threads are reused, and new ones
     * are created when all are busy.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Static, so codes stay distinct across instances until the counter wraps, while each instance
     * keeps its own requests map.
     */
    private static int nextRequestCode = 0;

    /**
     * The layout resource is read only in onCreateView; 0 means no layout.
     */
    private int contentView;
    private ProgressDialog loadingView;
    /**
     * The single receiver of onFragmentResult; a later set replaces it.
     */
    private ViewCallback<Object> fragmentResult;
    private final List<ViewCallback<?>> viewCallbacks = new ArrayList<>();
    /**
     * Holds the last value given to setData for observers.
     */
    private final MutableLiveData<Object> data = new MutableLiveData<>();
    /**
     * Pending request codes and their callbacks; an entry stays until its result arrives.
     */
    private final SparseArray<ViewCallback<?>> requests = new SparseArray<>();

    public BestKit kit() {
        return BestKit.get();
    }

    public void setContentView(@LayoutRes int layoutRes) {
        contentView = layoutRes;
    }

    public int getContentView() {
        return contentView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == 0) {
            // An empty FrameLayout keeps the view non-null when no layout was set.
            return new FrameLayout(inflater.getContext());
        }
        // attachToRoot is false because the fragment manager adds the view itself.
        return inflater.inflate(contentView, container, false);
    }

    /**
     * 视图创建后到销毁前非空
     */
    @NonNull
    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so initView can look up child views through getView.
        initView();
    }

    /**
     * 视图创建后调用
     */
    protected void initView() {
    }

    /**
     * 返回键，返回true表示已处理，否则关闭页面
     */
    protected boolean onBackPressed() {
        // Default false: BestActivity then finishes the page.
        return false;
    }

    /**
     * 页面创建前设置主题
     */
    protected void onApplyTheme(Activity activity) {
    }

    public void setTitle(@StringRes int title) {
        setTitle(getString(title));
    }

    public void setTitle(CharSequence title) {
        requireActivity().setTitle(title);
    }

    public void setDisplayHomeAsUp(boolean show) {
        // The host must be an AppCompatActivity, or the cast throws ClassCastException.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    public void showLoadingView(@StringRes int message) {
        showLoadingView(getString(message));
    }

    public void showLoadingView(String message) {
        if (loadingView == null) {
            // Built once per fragment and reused; it is not cancelable, so back cannot dismiss it
            // and only dismissLoadingView hides it.
            loadingView = new ProgressDialog(requireActivity());
            loadingView.setCancelable(false);
        }
        loadingView.setMessage(message);
        loadingView.show();
    }

    public void dismissLoadingView() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }

    public void toast(@StringRes int message) {
        toast(getString(message));
    }

    public void toast(@Nullable CharSequence message) {
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void log(Object... args) {
        kit().log(args);
    }

    public void log(Throwable throwable, Object... args) {
        // The throwable goes last, so its stack trace follows the other values: log(e, "load", 3)
        // prints "load 3" and then the trace.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = throwable;
        kit().log(all);
    }

    /**
     * 对话框时关闭对话框，否则关闭所在页面
     */
    public void finish() {
        // Inside BestActivity the fragment sits in a container, so DialogFragment turns dialog
        // mode off and the host activity is finished instead.
        if (getShowsDialog()) {
            dismiss();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void finishAll() {
        // Works on a copy so the list can change during the loop; the host of this page is
        // finished too when it is a BestActivity.
        for (BestActivity activity : new ArrayList<>(BestActivity.ACTIVITIES)) {
            activity.finish();
        }
    }

    public boolean isActive() {
        // Needs both attachment and a view, so it is false before onCreateView as well as after
        // the view is destroyed.
        return isAdded() && getView() != null;
    }

    public boolean isDestroyed() {
        // The negation of isActive, so it is also true before the view exists.
        return !isActive();
    }

    public void runOnUiThread(Runnable runnable, long delayMillis) {
        // Always queued on the main looper, even when called there, so the runnable never runs
        // inline; a delay of 0 runs it on a later pass.
        MAIN.postDelayed(runnable, delayMillis);
    }

    /**
     * 后台执行，出错时结果为null
     */
    public <T> LiveData<T> asyncTask(final Callable<T> callable) {
        final MutableLiveData<T> result = new MutableLiveData<>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T value = null;
                try {
                    value = callable.call();
                } catch (Exception e) {
                    // The exception is logged and leaves value null, so observers see null both
                    // for a failure and for a null result; postValue delivers on the main thread.
                    log(e);
                }
                result.postValue(value);
            }
        });
        return result;
    }

    public Fragment getFragment() {
        return this;
    }

    private int newRequestCode(ViewCallback<?> callback) {
        // Codes cycle through 4096 to 8191: counter 0 gives 0x1000, 4095 gives 0x1fff, and 4096
        // wraps back to 0x1000. The range stays within the 16 bits FragmentActivity accepts for
        // fragment requests.
        int requestCode = 0x1000 + (nextRequestCode++ & 0xfff);
        requests.put(requestCode, callback);
        return requestCode;
    }

    @SuppressWarnings("unchecked")
    private <T> ViewCallback<T> takeRequest(int requestCode) {
        ViewCallback<?> callback = requests.get(requestCode);
        // Removed on lookup, so each callback fires at most once; an unknown code returns null.
        requests.remove(requestCode);
        return (ViewCallback<T>) callback;
    }

    public void hasPermissions(String[] permissions, ViewCallback<Boolean> callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // When every permission is already granted, including for an empty array, the answer is
        // true at once without asking.
        if (denied.isEmpty()) {
            callback.onViewCallback(true);
        } else {
            // Only the missing permissions are requested.
            requestPermissions(denied.toArray(new String[0]), newRequestCode(callback));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes not issued by this instance give null and are ignored.
        ViewCallback<Boolean> callback = takeRequest(requestCode);
        if (callback != null) {
            // An empty result array, as when the request is interrupted, counts as denied;
            // [GRANTED, DENIED] also gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            callback.onViewCallback(granted);
        }
    }

    public void cameraPermission(ViewCallback<Boolean> callback) {
        hasPermissions(new String[]{Manifest.permission.CAMERA}, callback);
    }

    /**
     * 打开页面并接收结果：first为是否RESULT_OK，second为返回的Intent
     */
    public void startActivity(Intent intent, ViewCallback<Pair<Boolean, Intent>> callback) {
        // The result comes back through onActivityResult below under the same code.
        startActivityForResult(intent, newRequestCode(callback));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ViewCallback<Pair<Boolean, Intent>> callback = takeRequest(requestCode);
        if (callback != null) {
            // first is true only for RESULT_OK; second may be null when the started activity
            // returned no data.
            callback.onViewCallback(Pair.create(resultCode == Activity.RESULT_OK, data));
        }
    }

    public void setOnClickListener(List<? extends View> views, View.OnClickListener listener) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * 点击时回传被点击视图的序号（泛型使Kotlin的lambda优先匹配View.OnClickListener）
     */
    public <V extends View> void setOnClickListener(List<V> views, final ViewCallback<Integer> callback) {
        for (int i = 0; i < views.size(); i++) {
            final int index = i;
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own position: for [a, b, c], a click on b sends
                    // 1.
                    callback.onViewCallback(index);
                }
            });
        }
    }

    public void setOnClickListener(View.OnClickListener listener, View... views) {
        // The varargs form goes through the array overload, which wraps the array as a list.
        setOnClickListener(views, listener);
    }

    public void setOnClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void setOnClickListener(View[] views, View.OnClickListener listener) {
        setOnClickListener(Arrays.asList(views), listener);
    }

    public BestFragment setFragmentResult(ViewCallback<Object> callback) {
        fragmentResult = callback;
        // Returns this for chaining, e.g. new Page().setFragmentResult(cb).show(context).
        return this;
    }

    public void onFragmentResult(Object result) {
        // With no callback set, the result is dropped.
        if (fragmentResult != null) {
            fragmentResult.onViewCallback(result);
        }
    }

    public void addViewCallback(ViewCallback<?> callback) {
        // Appended without a duplicate check, so a callback added twice is called twice.
        viewCallbacks.add(callback);
    }

    @SuppressWarnings("unchecked")
    public void onViewCallback(Object value) {
        // Each callback receives the value unchecked; one typed for another class fails with
        // ClassCastException when the value reaches it.
        for (ViewCallback<?> callback : viewCallbacks) {
            ((ViewCallback<Object>) callback).onViewCallback(value);
        }
    }

    public BestFragment setData(Object value) {
        // setValue must be called on the main thread, as LiveData requires.
        data.setValue(value);
        return this;
    }

    public LiveData<Object> getData() {
        return data;
    }

    /**
     * 在新的BestActivity中显示本实例
     */
    public void show(Context context) {
        String key = UUID.randomUUID().toString();
        // The entry stays in the registry until BestActivity.onCreate takes it out.
        BestActivity.REGISTRY.put(key, this);
        Intent intent = new Intent(context, BestActivity.class).putExtra(BestActivity.EXTRA_FRAGMENT, key);
        if (!(context instanceof Activity)) {
            // A non-activity context needs NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void showAsDialog(FragmentActivity activity) {
        showAsDialog(activity.getSupportFragmentManager());
    }

    public void showAsDialog(FragmentManager manager) {
        // The canonical class name is the tag; for an anonymous subclass it is null.
        show(manager, getClass().getCanonicalName());
    }

    /**
     * 对话框铺满宽度并置于底部
     */
    public void configDialog() {
        // No dialog exists before onCreateDialog or in page mode, and nothing is changed then;
        // call this once the dialog is built, such as in onStart.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public AlertDialog.Builder newDialogBuilder() {
        return new AlertDialog.Builder(requireContext());
    }

    public void configRecyclerView(RecyclerView recyclerView) {
        configRecyclerView(recyclerView, false);
    }

    /**
     * 纵向列表，divider为true时加分割线
     */
    public void configRecyclerView(RecyclerView recyclerView, boolean divider) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        if (divider) {
            // Each call with divider true adds another decoration, so repeated calls stack
            // dividers.
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        }
    }

    @ColorInt
    public int getColor(@ColorRes int color) {
        // Needs an attached fragment, since requireContext throws otherwise.
        return ContextCompat.getColor(requireContext(), color);
    }

}
