/*
 * Stand-in for the Bmob cloud SDK's DownloadFileListener (see cn.bmob.v3.Bmob): called on the calling thread.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class DownloadFileListener
{
    public abstract void done( String path, BmobException e );

    public abstract void onProgress( Integer progress, long total );
}
