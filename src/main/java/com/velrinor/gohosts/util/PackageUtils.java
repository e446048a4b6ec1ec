/*
 * Reads version codes through the PackageManager and opens an APK file with the view intent from
 * FileIntentFactory. installApk acts only when the file exists, so a null, empty or missing path
 * does nothing.
 */
package com.velrinor.gohosts.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class PackageUtils
{

    /**
     * 获取应用VersionCode
     */
    public static int getAppVersionCode( Context context )
    {
        return getPackageVersionCode( context, context.getPackageName() );
    }

    public static void installApk( Context context, File apkFile )
    {
        if ( AssetUtils.existsFile( apkFile ) )
        {
            // The file is non-null here, so the factory always returns an intent.
            context.startActivity( FileIntentFactory.createOpenFileIntent( apkFile ) );
        }
    }

    public static void installApk( Context context, String apkPath )
    {
        File apkFile = AssetUtils.toFile( apkPath );
        installApk( context, apkFile );
    }


    public static int getPackageVersionCode( Context context, String packageName )
    {
        // Returns -1 for an empty name or a package that is not installed, and the lookup failure
        // is only printed.
        int versionCode = -1;

        if ( !IoUtils.isEmpty( packageName ) )
        {

            try
            {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo( packageName, 0 );

                if ( packageInfo != null )
                {
                    versionCode = packageInfo.versionCode;
                }
            }
            catch ( PackageManager.NameNotFoundException e )
            {
                e.printStackTrace();
            }
        }

        return versionCode;
    }
}
