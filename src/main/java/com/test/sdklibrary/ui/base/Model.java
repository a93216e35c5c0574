package com.test.sdklibrary.ui.base;

/**
 * 模型接口
 **/
public interface Model {
}
