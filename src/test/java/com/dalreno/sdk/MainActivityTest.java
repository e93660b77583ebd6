package com.dalreno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void opensWithThreeButtonsAndFinishesWhenAPermissionIsRefused() {
        MainActivity demo = Robolectric.setupActivity(MainActivity.class);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, buttons.getChildCount());
        assertEquals("登录", ((Button) buttons.getChildAt(0)).getText().toString());
        assertFalse(demo.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity refused = Robolectric.setupActivity(MainActivity.class);
        assertFalse(refused.isFinishing());
        refused.getFragmentManager().findFragmentByTag("XXPermissions").onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(refused.isFinishing());
    }
}
