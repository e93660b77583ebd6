/*
 * Requests runtime permissions through a builder: with binds an activity, permission collects
 * names, and request either answers at once or hands the list to a headless fragment. When every
 * permission is already granted, the callback runs synchronously with all set to true. Otherwise
 * the fragment asks the system and, on the answer, rechecks each permission, removes itself and
 * reports the granted subset.
 */
package com.dalreno.sdk.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请：with(activity).permission(p)....request(callback)
 */
public class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        for (String permission : permissions) {
            // The first missing permission triggers a request for the whole list, granted ones
            // included; returning here adds only one fragment.
            if (!isGranted(activity, permission)) {
                // 由无界面的 Fragment 申请并接收用户的应答
                PermissionFragment fragment = new PermissionFragment();
                // The fields are set directly rather than through arguments, so they are lost when
                // the system recreates the fragment; onCreate handles that case.
                fragment.permissions = permissions;
                fragment.callback = callback;
                // commitAllowingStateLoss lets the fragment be added even after the activity has
                // saved its state.
                activity.getFragmentManager().beginTransaction().add(fragment, PermissionFragment.TAG).commitAllowingStateLoss();
                return;
            }
        }
        callback.onGranted(permissions, true);
    }

    static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static class PermissionFragment extends Fragment {
        static final String TAG = "XXPermissions";
        private List<String> permissions;
        private OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // 由系统重建（如旋转屏幕）时已没有申请方：移除自身，由界面重新申请
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Request code 1 is not checked when the result arrives.
            requestPermissions(permissions.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            // The names and results arrays are ignored and each permission is rechecked, so empty
            // arrays still give the right answer; with two requested and one granted, all is
            // false.
            List<String> granted = new ArrayList<>();
            for (String permission : permissions) {
                if (isGranted(getActivity(), permission)) {
                    granted.add(permission);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.onGranted(granted, granted.size() == permissions.size());
        }
    }
}
