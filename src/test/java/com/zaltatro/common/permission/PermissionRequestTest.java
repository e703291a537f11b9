package com.zaltatro.common.permission;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    @Test
    public void anInterruptedRequestReportsTheRequestedPermissionsDenied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        PermissionManager.with(activity).runtime().permission(Manifest.permission.RECORD_AUDIO)
                .onGranted(new PermissionCallback<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        granted.addAll(data);
                    }
                })
                .onDenied(new PermissionCallback<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        denied.addAll(data);
                    }
                })
                .start();

        activity.getFragmentManager().findFragmentByTag("permission_request")
                .onRequestPermissionsResult(1, new String[0], new int[0]);

        assertEquals(Collections.emptyList(), granted);
        assertEquals(Collections.singletonList(Manifest.permission.RECORD_AUDIO), denied);
    }
}
