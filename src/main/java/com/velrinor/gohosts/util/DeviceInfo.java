/*
 * Reports build details. The model has all whitespace removed, so a model "A 1 B" becomes "A1B",
 * and a null model becomes an empty string.
 */
package com.velrinor.gohosts.util;

import android.os.Build;

public class DeviceInfo
{

    public static String getManufacturer()
    {

        return Build.MANUFACTURER;
    }

    public static String getModel()
    {
        String model = Build.MODEL;

        if ( model != null )
        {
            model = model.trim().replaceAll( "\\s*", "" );
        }
        else
        {
            model = "";
        }

        return model;
    }

}
