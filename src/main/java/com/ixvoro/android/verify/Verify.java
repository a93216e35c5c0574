/*
 * Starts the rotation check dialog and hands its outcome back as LiveData. show rejects a config
 * without an app key, finishes any dialog already found under the same tag, creates a new one, and
 * posts each VerifyRes the dialog reports to the returned LiveData; other result objects are
 * ignored.
 */
package com.ixvoro.android.verify;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixvoro.android.kit.view.BestFragment;

import java.security.InvalidParameterException;

/**
 * 验证类 External Start.
 */
public class Verify {

    public static LiveData<VerifyRes> show(@NonNull FragmentManager fragmentManager, @NonNull VerifyConfig config) {
        MutableLiveData<VerifyRes> result = new MutableLiveData<>();
        if (TextUtils.isEmpty(config.getAppKey())) {
            throw new InvalidParameterException("The app key can'n be null");
        }
        // An earlier dialog found under this class-name tag is finished before the new one is
        // shown.
        VerifyDialog verifyDialog = (VerifyDialog) fragmentManager.findFragmentByTag(VerifyDialog.class.getCanonicalName());
        if (verifyDialog != null) {
            verifyDialog.finish();
        }
        BestFragment verifyFragment = VerifyDialog.create(config);
        verifyFragment.setFragmentResult(new BestFragment.ViewCallback<Object>() {
            @Override
            public void onViewCallback(Object viewObj) {
                if (viewObj instanceof VerifyRes) {
                    // postValue lets a result reported from any thread reach observers on the main
                    // thread; failed tries may post several values before a success.
                    result.postValue((VerifyRes) viewObj);
                }
            }
        });
        verifyFragment.showAsDialog(fragmentManager);
        return result;
    }
}
