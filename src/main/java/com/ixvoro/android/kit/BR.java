/*
 * Data-binding field id table holding one zero-valued entry.
 */
package com.ixvoro.android.kit;

/**
 * 数据绑定字段id
 */
public class BR {

    public static final int _all = 0;

}
