package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.ixvoro.android.kit.view.BestActivity;
import com.test.sdklibrary.ui.login.UcLoginActivity;

import org.junit.Test;

/** J1: the launcher page with no stored session opens the SDK login. */
public class StartTest extends AppTestBase {

    @Test
    public void withoutSessionTheLoginOpens() {
        BestActivity main = launch();
        assertNotNull(main.findViewById(R.id.vLayer));
        Activity login = follow(main);
        assertEquals(UcLoginActivity.class, login.getClass());
    }
}
