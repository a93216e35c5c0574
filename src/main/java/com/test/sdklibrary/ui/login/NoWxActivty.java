/*
 * Screen shown when WeChat is not installed. It only shows a layout whose toolbar navigation
 * button goes back to the previous screen.
 */
package com.test.sdklibrary.ui.login;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.test.sdklibrary.ResourceIds;
import com.test.sdklibrary.ResLayouts;

public class NoWxActivty extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLayouts.activity_uc_no_wx);
        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
    }
}
