/*
 * Stand-in for the Bmob cloud SDK's BmobFile (see cn.bmob.v3.Bmob): a file under the cloud
 * folder's files/.
 */
package cn.bmob.v3.datatype;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;

public class BmobFile
{
    private final String filename;

    public BmobFile( String filename )
    {
        this.filename = filename;
    }

    public String getFilename()
    {
        return filename;
    }

    /**
     * Copies the cloud's file to target.
     */
    public void download( File target, DownloadFileListener listener )
    {
        // Unlike the Bmob SDK, which downloads from the cloud and reports progress, this copies a
        // local file and never calls onProgress.
        try
        {
            File source = Bmob.cloud( "files/" + filename );
            if ( !source.isFile() )
            {
                throw new BmobException( "cloud file missing: " + filename );
            }
            Files.copy( source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING );
        }
        catch ( Exception e )
        {
            listener.done( null, e instanceof BmobException ? (BmobException) e
                    : new BmobException( e.toString() ) );
            return;
        }
        listener.done( target.getPath(), null );
    }
}
