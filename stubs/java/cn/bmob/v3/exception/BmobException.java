/*
 * Stand-in for the Bmob cloud SDK's BmobException (see cn.bmob.v3.Bmob).
 */
package cn.bmob.v3.exception;

public class BmobException extends Exception
{
    public BmobException( String message )
    {
        super( message );
    }
}
