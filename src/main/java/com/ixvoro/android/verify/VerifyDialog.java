/*
 * Runs a rotation check in a dialog: it fetches an instance id, loads an image for that instance,
 * lets the user turn the image with a slider, and sends 360 minus the slider position to the
 * server when the finger lifts. Every outcome, success or failure, goes out through
 * onFragmentResult as a VerifyRes. Failed checks are counted against the configured limit; below
 * it, slider and image animate back and a new image is loaded, and once it is reached the slider
 * is locked. On success the dialog finishes 500 ms after the result is sent.
 */
package com.ixvoro.android.verify;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.ixvoro.android.kit.tool.http.Http;
import com.ixvoro.android.kit.view.BestFragment;

import java.security.InvalidParameterException;

/**
 * 角度验证的Dialog.
 */
public class VerifyDialog extends BestFragment {
    /**
     * Null until the init request succeeds; loadVerifyBitmap treats null as a sign to fetch an
     * instance first, and every check and image request uses this id.
     */
    private String instanceId;

    private static final String ARG_CONFIG = "verifyConfig";

    private VerifyConfig verifyConfig;

    private VerifyHttp verifyHttp;

    private FrameLayout progressFl;
    private ImageView verifyIv;
    private TextView statusTv;
    private SeekBar seekBar;
    /**
     * Failed checks in the current view, compared with getVerifyErrorTimes after each failure.
     */
    private int errorTimes = 0;

    public static VerifyDialog create(@NonNull VerifyConfig verifyConfig) {
        // Throws for a null or empty app key, so no dialog is built without one.
        if (TextUtils.isEmpty(verifyConfig.getAppKey())) {
            throw new InvalidParameterException("The app key can'n be null");
        }
        VerifyDialog captcha = new VerifyDialog();
        // Kept in the arguments, so a dialog that the system rebuilds has its config again.
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_CONFIG, verifyConfig);
        captcha.setArguments(arguments);
        return captcha;
    }

    /**
     * Sends the slider position as 360 - value for the stored instance; a slider at 90 sends 270,
     * a slider at 0 sends 360.
     */
    private void firstVerify(int value) {
        // Observed with this fragment as lifecycle owner, so the callback is not delivered after
        // the fragment is destroyed.
        verifyHttp.firstVerify(instanceId, 360 - value).enqueue().observe(this, new Observer<Http<BaseResponse<FirstVerifyRes>>>() {
            @Override
            public void onChanged(Http<BaseResponse<FirstVerifyRes>> httpResult) {
                BaseResponse<FirstVerifyRes> response = httpResult.getResult();
                // Success needs data as well; the result carries instanceId, code and validate. A
                // null result (the request failed) counts as a failed check.
                if (response != null && response.success && response.data != null) {
                    VerifyRes captchaRes = new VerifyRes(true, "");
                    captchaRes.instanceId = instanceId;
                    captchaRes.code = response.data.code;
                    captchaRes.validate = response.data.validate;
                    onFragmentResult(captchaRes);
                    toast(getString(R.string.verify_success));
                    // Finishes the dialog 500 ms after the success result and toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                } else {
                    errorTimes++;
                    // With a limit of 3, the first and second failures reset and load a new image,
                    // and the third resets without loading and locks the slider.
                    if (errorTimes >= verifyConfig.getVerifyErrorTimes()) {
                        // reset(false) brings slider and image back to 0 without fetching a new
                        // image.
                        reset(false);
                        seekBar.setEnabled(false);
                        onFragmentResult(new VerifyRes(false, "超过最大次数"));
                        log("超过最大次数");
                    } else {
                        // A null response reports a null message.
                        onFragmentResult(new VerifyRes(false, response == null ? null : response.message));
                        log("角度验证失败");
                        reset(true);
                        statusTv.setVisibility(View.VISIBLE);
                        statusTv.setText(R.string.verify_failed_retry);
                        // The retry notice is hidden again after 1000 ms.
                        statusTv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //防止验证失败,dialog销毁了
                                if (isActive()) {
                                    statusTv.setVisibility(View.GONE);
                                }
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    /**
     * Fetches a new instance id; a null result returns at once and leaves progressFl as it is,
     * while a success stores the id and loads an image straight away.
     */
    private void getInstanceId() {
        verifyHttp.getInstanceId().enqueue().observe(this, new Observer<Http<BaseResponse<InstanceRes>>>() {
            @Override
            public void onChanged(Http<BaseResponse<InstanceRes>> httpResult) {
                BaseResponse<InstanceRes> instanceRes = httpResult.getResult();
                if (instanceRes == null) {
                    return;
                }
                progressFl.setVisibility(View.GONE);
                if (instanceRes.success) {
                    log("获取实例成功");
                    // The id is stored before loadVerifyBitmap runs, since with a null id that
                    // method would call getInstanceId again.
                    instanceId = instanceRes.data.instanceId;
                    loadVerifyBitmap();
                } else {
                    onFragmentResult(new VerifyRes(false, "实例获取失败"));
                    log("获取实例失败");
                }
            }
        });
    }

    /**
     * Without an instance, fetches one and comes back here through getInstanceId; otherwise shows
     * the placeholder and progress, locks the slider and fetches the image for the stored
     * instance.
     */
    private void loadVerifyBitmap() {
        if (instanceId == null) {
            getInstanceId();
        } else {
            verifyIv.setImageResource(verifyConfig.getPlaceholder());
            progressFl.setVisibility(View.VISIBLE);
            seekBar.setEnabled(false);
            verifyHttp.getVerifyImage(instanceId).enqueue().observe(this, new Observer<Http<BaseResponse<Bitmap>>>() {
                @Override
                public void onChanged(Http<BaseResponse<Bitmap>> httpResult) {
                    BaseResponse<Bitmap> response = httpResult.getResult();
                    progressFl.setVisibility(View.GONE);
                    // A null result (the request failed) leaves the slider locked; refresh asks again.
                    if (response == null) {
                        return;
                    }
                    // Only an image with data enables the slider; a response without data and with
                    // another code leaves it locked.
                    if (response.data != null) {
                        log("获取图片成功");
                        seekBar.setEnabled(true);
                        verifyIv.setImageBitmap(response.data);
                    } else if (TextUtils.equals("5001", response.code) || TextUtils.equals("5008", response.code)) {
                        log("实例超时,重新获取实例");
                        getInstanceId();
                    }
                }
            });
        }
    }

    /**
     * Animates slider and image rotation back to 0 over 500 ms with the slider disabled. With
     * loadImage, a new image is fetched at the end, and the slider is enabled once it arrives.
     */
    private void reset(final boolean loadImage) {
        // Counts down from the current progress; a slider at 200 goes from 200 to 0 over 500 ms,
        // each frame setting both progress and rotation.
        ValueAnimator progressAnimator = ValueAnimator.ofInt(seekBar.getProgress(), 0);
        progressAnimator.setDuration(500);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                seekBar.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (loadImage) {
                    // loadVerifyBitmap locks the slider again until the new image arrives.
                    seekBar.setEnabled(true);
                    loadVerifyBitmap();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value is an Integer because the animator was built with ofInt.
                int current = (int) animation.getAnimatedValue();
                seekBar.setProgress(current);
                verifyIv.setRotation(current);
            }
        });
        progressAnimator.start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any view callback, since every request reads verifyConfig and
        // verifyHttp.
        verifyConfig = (VerifyConfig) requireArguments().getSerializable(ARG_CONFIG);
        // Logging is switched on or off by the config.
        kit().logger().setLoggable(verifyConfig.isLoggable());
        verifyHttp = new VerifyHttp(verifyConfig);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.verify_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // 设置不能通过外部点击取消dialog
            getDialog().setCanceledOnTouchOutside(false);
            // 设置dialog的宽高
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Width is 90% of the screen width, so 972 px on a display 1080 px wide.
            attributes.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The counter restarts with each new view, so a rebuilt view gets the full number of tries
        // again.
        errorTimes = 0;
        verifyIv = view.findViewById(R.id.verifyIv);
        statusTv = view.findViewById(R.id.statusTv);
        seekBar = view.findViewById(R.id.verifySb);
        TextView refreshBtn = view.findViewById(R.id.refreshBtn);
        progressFl = view.findViewById(R.id.progressFl);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVerifyBitmap();
            }
        });
        // Stays locked until the first image arrives.
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int current, boolean byUser) {
                // Progress is used directly as the rotation in degrees.
                verifyIv.setRotation(current);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Each lift of the finger sends one check with the slider position at that moment.
                firstVerify(seekBar.getProgress());
            }
        });
        // Starts the flow, first the instance and then the image.
        getInstanceId();
    }
}
