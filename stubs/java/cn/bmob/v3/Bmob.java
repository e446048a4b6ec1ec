/*
 * Stand-in for the Bmob cloud SDK, which is not served and whose cloud can't be reached here.
 * The cloud is a folder of this machine, named by the system property "bmob.cloud": a table is a
 * subfolder named after the object's class, a row one .properties file of its fields, and a
 * BmobFile column names a file under files/.
 */
package cn.bmob.v3;

import android.content.Context;

import java.io.File;

import cn.bmob.v3.exception.BmobException;

public class Bmob
{
    /**
     * The cloud here is a folder, which needs no application id.
     */
    public static void initialize( Context context, String applicationId )
    {
    }

    /**
     * The cloud folder; a missing one fails as the unreachable cloud would.
     */
    public static File cloud( String child ) throws BmobException
    {
        String path = System.getProperty( "bmob.cloud" );
        if ( path == null || !new File( path ).isDirectory() )
        {
            throw new BmobException( "cloud folder missing: " + path );
        }
        return new File( path, child );
    }
}
