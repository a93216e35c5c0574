package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * Stand-in for Android-PickerView's option picker builder (com.bigkoo.pickerview.builder.
 * OptionsPickerBuilder): holds the look and the listener; build() makes the picker.
 */
public class OptionsPickerBuilder {
    /**
     * The settings sit in public fields that the stub picker reads directly; the library's builder
     * keeps them in a PickerOptions object instead.
     */
    public final Context context;
    public final OnOptionsSelectListener listener;
    public int contentTextSize = 18;
    public int dividerColor = Color.LTGRAY;
    public int selectOption;
    public int itemVisibleCount = 5;
    public int bgColor = Color.WHITE;
    public int titleBgColor = Color.LTGRAY;
    public int cancelColor = Color.DKGRAY;
    public int submitColor = Color.BLUE;
    public int textColorCenter = Color.BLACK;
    public int outSideColor = 0x60000000;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setContentTextSize(int sp) {
        contentTextSize = sp;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int color) {
        dividerColor = color;
        return this;
    }

    /**
     * Only the first wheel's index; the library also takes two or three indexes.
     */
    public OptionsPickerBuilder setSelectOptions(int option) {
        selectOption = option;
        return this;
    }

    public OptionsPickerBuilder setItemVisibleCount(int count) {
        itemVisibleCount = count;
        return this;
    }

    public OptionsPickerBuilder setBgColor(int color) {
        bgColor = color;
        return this;
    }

    public OptionsPickerBuilder setTitleBgColor(int color) {
        titleBgColor = color;
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        textColorCenter = color;
        return this;
    }

    public OptionsPickerBuilder setOutSideColor(int color) {
        outSideColor = color;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}
