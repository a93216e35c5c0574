/*
 * Passes each possible result point that the ZXing decoder reports to the viewfinder view given at
 * construction, which keeps it.
 */
package com.pribenex.lib_zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderCallback implements ResultPointCallback {
    private final ViewfinderView view;

    public ViewfinderCallback(ViewfinderView view) {
        this.view = view;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        view.addPossibleResultPoint(point);
    }
}
