package com.ixvoro.android.kit;

/**
 * 本模块没有数据绑定布局: like the adapters library, it maps nothing but BR._all.
 */
public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
}
