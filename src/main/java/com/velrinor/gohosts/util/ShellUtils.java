package com.velrinor.gohosts.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ShellUtils
{

    /**
     * True when su grants a shell: a harmless command run through it succeeds.
     */
    public static boolean isRooted()
    {
        return exec( "echo root", true ).result == 0;
    }

    public static ShellResult exec( String command, boolean root )
    {
        return exec( new String[]{ command }, root );
    }

    /**
     * Starts su when root, else sh, writes the commands to its input and then exit. A shell that
     * cannot be started gives result -1 with the reason as error.
     */
    public static ShellResult exec( String[] commands, boolean root )
    {
        ShellResult shellResult = new ShellResult();
        Process process = null;

        try
        {
            process = Runtime.getRuntime().exec( root ? "su" : "sh" );

            OutputStream in = process.getOutputStream();
            for ( String command : commands )
            {
                in.write( ( command + "\n" ).getBytes() );
            }
            in.write( "exit\n".getBytes() );
            IoUtils.closeQuietly( in );

            shellResult.error = readAll( process.getErrorStream() );
            readAll( process.getInputStream() );
            shellResult.result = process.waitFor();
        }
        catch ( Exception e )
        {
            shellResult.result = -1;
            shellResult.error = e.toString();
        }
        finally
        {
            if ( process != null )
            {
                process.destroy();
            }
        }

        return shellResult;
    }

    private static String readAll( InputStream stream ) throws java.io.IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;

        while ( ( count = stream.read( buffer ) ) > 0 )
        {
            out.write( buffer, 0, count );
        }

        return out.toString();
    }

    public static class ShellResult
    {
        /** The shell's exit code. */
        public int result;
        /** What the shell wrote to stderr. */
        public String error;

        @Override
        public String toString()
        {
            return "result: " + result + ", error: " + error;
        }
    }
}
