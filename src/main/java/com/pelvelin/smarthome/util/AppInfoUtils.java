/*
 * Checks whether a package is installed by copying the package name of every installed package
 * from PackageManager into a list and testing that list for the given name.
 */
package com.pelvelin.smarthome.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * app相关信息工具
 */
public class AppInfoUtils {

	
	/**
	 * 判断手机是否安装某个应用
	 * @param context  上下文
	 * @param packageName 包名
	 * @return 已安装返回true
	 */
	public static boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> packageNames = new ArrayList<String>();
		// 将包名逐一取出，加入列表中
		if (packageInfos != null) {
			// If PackageManager returns null, the list stays empty and the method returns false.
			for (int i = 0; i < packageInfos.size(); i++) {
				// The match is an exact, case-sensitive equals on the full package name.
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		// 判断手机系统是否已安装该应用
		return packageNames.contains(packageName);
	}

}
