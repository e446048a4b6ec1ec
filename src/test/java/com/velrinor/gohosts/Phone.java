/*
 * Shared fixture for the app tests. setUp clears the folder named by $PHONE_ROOT, optionally
 * writes an old hosts, mounts storage and grants storage permissions. cloud builds a temporary
 * folder holding one Hosts row and its file and points bmob.cloud at it. start launches
 * MainActivity and waits for the server version line, while the other helpers poll the looper,
 * fetch dialogs, read texts and step icons, and write or read UTF-8 files.
 */
package com.velrinor.gohosts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrinor.ghosts.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The phone, the cloud and the user for a run: the phone's /system under $PHONE_ROOT holding an old
 * hosts, storage granted and mounted, and MainActivity started as Android does.
 */
public class Phone
{
    /**
     * Throws NullPointerException at class load if PHONE_ROOT is unset, since File rejects a null
     * path.
     */
    public static final File ROOT = new File( System.getenv( "PHONE_ROOT" ) );
    public static final File HOSTS = new File( ROOT, "system/etc/hosts" );

    public static void setUp( boolean rooted ) throws IOException
    {
        // Removing the whole root means an unrooted setup has no hosts file at all, which the
        // no-root test checks.
        deleteAll( ROOT );
        if ( rooted )
        {
            write( HOSTS, "old hosts\n" );
        }
        ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
        shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE );
    }

    /** A cloud folder of this run with one Hosts row whose file holds the given text. */
    public static File cloud( int code, String description, String hosts ) throws IOException
    {
        File cloud = Files.createTempDirectory( "cloud" ).toFile();
        // The row stores objectId, createdAt, code, description and hostsFile as properties;
        // hostsFile names the file written under files/ next.
        write( new File( cloud, "Hosts/row" + code + ".properties" ), "objectId=row" + code
                + "\ncreatedAt=2026-12-01 20:30:00\ncode=" + code + "\ndescription=" + description
                + "\nhostsFile=hosts-" + code + "\n" );
        write( new File( cloud, "files/hosts-" + code ), hosts );
        // A global property: the last call decides which folder every later cloud access in the
        // run reads.
        System.setProperty( "bmob.cloud", cloud.getPath() );
        return cloud;
    }

    public static MainActivity start()
    {
        final MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        final TextView server = activity.findViewById( R.id.a_main_tv_version_server );
        idleUntil( new Callable<Boolean>()
        {
            public Boolean call()
            {
                // Done once the version line holds more than its fixed prefix, whether the check
                // succeeded or failed.
                return server.getText().length() > "Hosts 版本: ".length();
            }
        } );
        return activity;
    }

    /** Idles the main looper until the app's threads have brought the expected state. */
    public static void idleUntil( Callable<Boolean> condition )
    {
        try
        {
            // Runs queued main-looper tasks before each check, every 10 ms for up to 10 seconds;
            // an exception from the condition fails at once as an AssertionError.
            for ( long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep( 10 ) )
            {
                shadowOf( Looper.getMainLooper() ).idle();
                if ( condition.call() )
                {
                    return;
                }
            }
        }
        catch ( Exception e )
        {
            throw new AssertionError( e );
        }
        throw new AssertionError( "timed out" );
    }

    /** The latest dialog, once its looper work is done. */
    @SuppressWarnings( "unchecked" )
    public static <D extends Dialog> D dialog()
    {
        shadowOf( Looper.getMainLooper() ).idle();
        // The unchecked cast lets each caller name the dialog type it expects; a wrong type fails
        // at the caller's assignment.
        return (D) ShadowDialog.getLatestDialog();
    }

    public static String text( Activity activity, int id )
    {
        return ( (TextView) activity.findViewById( id ) ).getText().toString();
    }

    public static CharSequence text( Dialog dialog, int id )
    {
        return ( (TextView) dialog.findViewById( id ) ).getText();
    }

    /** The state a StateView shows: 0 waiting, 1 working, 2 done, 3 failed. */
    public static int state( Activity activity, int id )
    {
        // Drawables loaded from one resource share a ConstantState, so comparing them tells which
        // of the four the view shows; -1 means none.
        Drawable.ConstantState shown = ( (ImageView) activity.findViewById( id ) ).getDrawable().getConstantState();
        int[] states = { R.drawable.state_waiting, R.drawable.state_working, R.drawable.state_done, R.drawable.state_failed };
        for ( int i = 0; i < states.length; i++ )
        {
            if ( activity.getDrawable( states[i] ).getConstantState() == shown )
            {
                return i;
            }
        }
        return -1;
    }

    public static void write( File file, String text ) throws IOException
    {
        file.getParentFile().mkdirs();
        Files.write( file.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
    }

    public static String read( File file ) throws IOException
    {
        return new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 );
    }

    private static void deleteAll( File file )
    {
        // listFiles gives null for a plain file or a missing path, so the recursion ends there and
        // delete runs on the file itself.
        File[] children = file.listFiles();
        if ( children != null )
        {
            for ( File child : children )
            {
                deleteAll( child );
            }
        }
        file.delete();
    }
}
