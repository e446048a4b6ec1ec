/*
 * Builds a view intent for a file, or returns null for a null file. Below API 23 the type is
 * always the APK package type. From API 23 on, MimeTypeMap derives it from the file extension, and
 * it is null for an unknown extension. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start
 * the intent.
 */
package com.velrinor.gohosts.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileIntentFactory
{

    public static Intent createOpenFileIntent( File file )
    {
        Intent intent = null;

        if ( file != null )
        {
            intent = new Intent( Intent.ACTION_VIEW );

            String type;

            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
            {
                type = "application/vnd.android.package-archive";
            }
            else
            {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension( AssetUtils.getFileExtension( file ) );
            }

            //设置intent的data和Type属性
            intent.setDataAndType( Uri.fromFile( file ), type );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }


        return intent;
    }

}
