package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for RxPermissions' per-permission answer.
 */
public class Permission {
    /**
     * Unlike RxPermissions' Permission, there is no shouldShowRequestPermissionRationale flag
     * here.
     */
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
