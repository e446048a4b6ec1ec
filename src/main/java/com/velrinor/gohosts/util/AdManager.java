/*
 * Holds ad entry points gated on a release time, which init parses once from a fixed timestamp in
 * the device's default time zone. Both view getters return null in every case shown. releaseTime
 * stays 0 if init is never called or parsing fails.
 */
package com.velrinor.gohosts.util;

import android.content.Context;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdManager
{

    private static long releaseTime;

    public static void init( Context context )
    {

        try
        {

            Date date = new SimpleDateFormat( "yyyy/MM/dd HH:mm" ).parse( "2016/11/08 01:00" );
            releaseTime = date.getTime();
        }
        catch ( ParseException e )
        {
            e.printStackTrace();
        }
    }

    public static View getAdView( Context context )
    {
        if ( System.currentTimeMillis() < releaseTime )
        {
        }

        return null;
    }

    public static View getWallView( Context context )
    {
        if ( System.currentTimeMillis() < releaseTime )
        {
        }

        return null;
    }


    public static void showWall( Context context )
    {

    }
}
