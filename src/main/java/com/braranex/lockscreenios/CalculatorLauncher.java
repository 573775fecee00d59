/*
 * Finds an installed app whose package name contains "calcul" in any letter case and returns its
 * launch intent, caching it in a static field. getCalculatorIntent reuses the cached intent while
 * it still resolves to an exported activity, and rescans otherwise.
 */
package com.braranex.lockscreenios;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;


public class CalculatorLauncher {
    public static Intent launchIntent;
    public static Intent findCalculatorIntent(PackageManager packageManager){
        // Cleared first so that a scan with no match, or a match with no launch entry, leaves null
        // in the cache and returns it.
        launchIntent=null;
        for(PackageInfo packageInfo:packageManager.getInstalledPackages(0)){
            if(packageInfo.packageName.toLowerCase().contains("calcul")){
                launchIntent=packageManager.getLaunchIntentForPackage(packageInfo.packageName);
                break;
            }
        }
        return launchIntent;
    }
    public static Intent getCalculatorIntent(Context context){
        PackageManager packageManager=context.getPackageManager();
        if(launchIntent!=null){
            try {
                ActivityInfo activityInfo = launchIntent.resolveActivityInfo(packageManager,launchIntent.getFlags());
                if (activityInfo != null&&activityInfo.exported){
                    return launchIntent;
                }
            }catch(Exception e){

            }
        }
        return findCalculatorIntent(packageManager);
    }
}
