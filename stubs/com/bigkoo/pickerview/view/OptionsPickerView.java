package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android-PickerView's one-level option picker (com.bigkoo.pickerview.view.
 * OptionsPickerView): a dialog over the page's bottom with a cancel / confirm bar and a
 * single-choice list of the options; confirm reports the checked index as options1.
 */
public class OptionsPickerView<T> {
    private final OptionsPickerBuilder builder;
    private final List<T> items = new ArrayList<>();

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    public void setPicker(List<T> options) {
        items.clear();
        items.addAll(options);
    }

    public void show() {
        final Context context = builder.context;
        // A Dialog without dimming or animation hosts the picker; by default the library adds it
        // to the activity's decor view, sliding up from the bottom.
        final Dialog dialog = new Dialog(context);
        final int textPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                builder.contentTextSize, context.getResources().getDisplayMetrics());
        final int rowHeight = textPx * 5 / 2;

        final ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setDivider(new ColorDrawable(builder.dividerColor));
        list.setDividerHeight(1);
        list.setAdapter(new ArrayAdapter<T>(context, android.R.layout.simple_list_item_single_choice, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPx);
                // Every row gets the centre colour; the library's wheel uses it only for the
                // middle item and an out colour for the rest.
                row.setTextColor(builder.textColorCenter);
                row.setHeight(rowHeight);
                return row;
            }
        });
        list.setItemChecked(builder.selectOption, true);
        list.setSelection(builder.selectOption);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(builder.titleBgColor);
        // Android's own cancel and OK texts; the library shows its own texts with a title between
        // them.
        TextView cancel = button(context, android.R.string.cancel, builder.cancelColor, textPx);
        final TextView submit = button(context, android.R.string.ok, builder.submitColor, textPx);
        View space = new View(context);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);

        LinearLayout picker = new LinearLayout(context);
        picker.setOrientation(LinearLayout.VERTICAL);
        picker.setBackgroundColor(builder.bgColor);
        picker.setClickable(true);
        picker.addView(bar);
        picker.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (rowHeight + 1) * builder.itemVisibleCount));

        FrameLayout outside = new FrameLayout(context);
        outside.setBackgroundColor(builder.outSideColor);
        outside.addView(picker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        outside.setOnClickListener(dismiss);
        cancel.setOnClickListener(dismiss);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes, then reports; the library reports first, then dismisses.
                dialog.dismiss();
                int position = list.getCheckedItemPosition();
                if (position >= 0 && position < items.size()) {
                    builder.listener.onOptionsSelect(position, 0, 0, submit);
                }
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(outside);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    private static TextView button(Context context, int text, int color, int textPx) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPx);
        button.setPadding(textPx, textPx / 2, textPx, textPx / 2);
        return button;
    }
}
