/*
 * Two ways to ask the PackageManager whether a package is installed. One scans the full
 * installed-package list comparing names; the other looks the name up directly and treats any
 * exception as not installed.
 */
package com.weldatra.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

public class AppUtils {

    /**
     * 判断app是否安装
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return true:安装，false:未安装
     */
    public static boolean checkAppInstalled(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for no extra package details. A null list gives false, and TextUtils.equals
        // lets a null pkgName match only a null package name.
        List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0);
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                if (TextUtils.equals(pkgName, packageInfo.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkAppInstalledTwo(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        // getPackageInfo throws NameNotFoundException for an unknown package. The catch-all turns
        // that, and any other exception, into false.
        try {
            PackageInfo pinfo = pm.getPackageInfo(pkgName, PackageManager.GET_GIDS);
            if (pinfo != null) {
                installed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }
}
