package com.zaltatro.common.permission;

/**
 * Receives the outcome of a permission request: the permissions (or the file) it concerns.
 */
public interface PermissionCallback<T> {
    void onAction(T data);
}
