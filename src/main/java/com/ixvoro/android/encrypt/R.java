package com.ixvoro.android.encrypt;

/**
 * 资源id
 */
public final class R {

    private R() {
    }

}
