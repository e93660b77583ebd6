package com.dalreno.sdk.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /**
     * 用户应答之后回调（全部已授予时立即回调）
     *
     * @param permissions 已授予的权限
     * @param all         是否全部授予
     */
    void onGranted(List<String> permissions, boolean all);
}
