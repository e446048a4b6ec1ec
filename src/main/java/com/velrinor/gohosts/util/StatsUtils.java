package com.velrinor.gohosts.util;

import android.content.Context;
import android.util.Log;

public class StatsUtils
{

    /**
     * The start's usage report. No statistics service is part of the app: it goes to the log.
     */
    public static void report( Context context )
    {
        Log.i( "stats", DeviceInfo.getModel() + " " + DeviceInfo.getManufacturer() + " version "
                + PackageUtils.getAppVersionCode( context ) );
    }
}
