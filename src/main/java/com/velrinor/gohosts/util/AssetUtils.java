/*
 * File helpers for turning a path into a File, copying an asset to a file path, checking that a
 * file exists and extracting an extension.
 */
package com.velrinor.gohosts.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils
{

    public static File toFile( String filePath )
    {
        return IoUtils.isEmpty( filePath ) ? null : new File( filePath );
    }

    /**
     * Copies in 1 KB chunks and returns false on any IOException, including a missing asset or a
     * target that cannot be written. The finally block closes both streams quietly, which covers
     * the failure paths that skip the explicit closes.
     */
    public static boolean copy( AssetManager assetManager, String fromAssetPath, String toPath )
    {

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try
        {
            inputStream = assetManager.open( fromAssetPath );
            fileOutputStream = new FileOutputStream( toPath );

            if ( null != inputStream && null != fileOutputStream )
            {
                byte[] buffer = new byte[1024];
                int count;

                while ( ( count = inputStream.read( buffer ) ) > 0 )
                {
                    fileOutputStream.write( buffer, 0, count );
                }

                fileOutputStream.close();
                inputStream.close();
            }

            return true;

        }
        catch ( IOException e )
        {
            return false;
        }
        finally
        {
            IoUtils.closeQuietly( fileOutputStream );
            IoUtils.closeQuietly( inputStream );
        }

    }

    public static boolean existsFile( File file )
    {

        return file != null && file.exists();
    }

    public static String getFileExtension( File file )
    {

        return null == file ? null : getFileExtension( file.getPath() );
    }

    public static String getFileExtension( String fileAbsPath )
    {
        if ( !IoUtils.isEmpty( fileAbsPath ) )
        {
            int dotPosition = fileAbsPath.lastIndexOf( '.' );
            int slashPosition = fileAbsPath.lastIndexOf( File.separator );

            fileAbsPath = ( -1 != dotPosition && slashPosition < dotPosition )
                    ? fileAbsPath.substring( dotPosition + 1 ) : "";
        }
        return fileAbsPath;
    }
}
