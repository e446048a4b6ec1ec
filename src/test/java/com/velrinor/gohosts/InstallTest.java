/*
 * Runs the whole flow from MainActivity's big button: the backup question, then the init,
 * download, merge and install steps shown by StateViews, ending with the hosts under Phone.ROOT
 * rewritten. Each test starts from a rooted phone whose hosts reads old hosts and a cloud row at
 * code 12, unless the test deletes the row or sets up again without root. Checks cover the written
 * hosts, the backups folder, the step icons and the finishing texts.
 */
package com.velrinor.gohosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.velrinor.ghosts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Install, merge, restore default and the no-root path, on the phone of stubs/phone/su. */
@RunWith( RobolectricTestRunner.class )
public class InstallTest
{
    /**
     * The step icons of one install, each checked for state 2 (done) after success.
     */
    private static final int[] STEPS = { R.id.a_main_btn_sv_init, R.id.a_main_btn_sv_download,
            R.id.a_main_btn_sv_merge, R.id.a_main_btn_sv_install };

    private final File backups = new File( Environment.getExternalStorageDirectory(), "GoHosts/bak" );

    @Before
    public void setUp() throws Exception
    {
        Phone.setUp( true );
        Phone.cloud( 12, "new", "0.0.0.0 ads\n" );
    }

    @Test
    public void installsNewestHostsWithBackup() throws Exception
    {
        MainActivity activity = Phone.start();
        // Answering yes to the backup question must leave a backup holding the previous hosts
        // text.
        install( activity, DialogInterface.BUTTON_POSITIVE );

        assertEquals( "0.0.0.0 ads\n", Phone.read( Phone.HOSTS ) );
        assertEquals( "old hosts\n", Phone.read( backups.listFiles()[0] ) );
        for ( int step : STEPS )
        {
            assertEquals( 2, Phone.state( activity, step ) );
        }
        assertEquals( "安装完成", Phone.text( Phone.dialog(), android.support.v7.appcompat.R.id.alertTitle ) );
        assertEquals( "已安装版本: 12/2026-12-01 20:30:00", Phone.text( activity, R.id.a_main_tv_version_local ) );
    }

    @Test
    public void mergesChosenFilesWithoutBackup() throws Exception
    {
        File mine = new File( Environment.getExternalStorageDirectory(), "mine.hosts" );
        Phone.write( mine, "1.2.3.4 mine\n5.6.7.8 too\n" );
        MainActivity activity = Phone.start();
        FilePickerTest.pick( activity, "mine.hosts" );
        // Answering no declines the backup, so no backups folder is created.
        install( activity, DialogInterface.BUTTON_NEGATIVE );

        // The cloud hosts comes first as downloaded, followed by \r\n\n and the chosen file
        // without its final newline.
        assertEquals( "0.0.0.0 ads\n\r\n\n1.2.3.4 mine\n5.6.7.8 too", Phone.read( Phone.HOSTS ) );
        assertFalse( backups.exists() );
    }

    @Test
    public void restoresDefaultHosts() throws Exception
    {
        // Records code 12 as installed so restoring has a local version to clear; the version line
        // must then be hidden.
        RuntimeEnvironment.getApplication().getSharedPreferences( "config.xml", 0 ).edit().putInt( "code", 12 ).commit();
        final MainActivity activity = Phone.start();
        activity.findViewById( R.id.a_main_btn_default ).performClick();
        AlertDialog ask = Phone.dialog();
        assertEquals( "恢复至默认hosts？", Phone.text( ask, android.R.id.message ).toString() );
        ask.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        Phone.idleUntil( new Callable<Boolean>()
        {
            public Boolean call()
            {
                return "已恢复至默认hosts".equals( ShadowToast.getTextOfLatestToast() );
            }
        } );

        // The restored hosts must equal the bundled hosts-default asset read whole (the \A
        // delimiter makes Scanner return everything), and one backup is still made.
        try ( InputStream asset = activity.getAssets().open( "hosts-default" ) )
        {
            assertEquals( new Scanner( asset ).useDelimiter( "\\A" ).next(), Phone.read( Phone.HOSTS ) );
        }
        assertEquals( 1, backups.listFiles().length );
        assertEquals( View.GONE, activity.findViewById( R.id.a_main_tv_version_local ).getVisibility() );
    }

    @Test
    public void installsWithThePhonesOwnToolsWhereBusyboxCantRun() throws Exception
    {
        // A build.prop naming an x86 ABI under the phone root must lead to the same written hosts
        // and a done install step as the normal path.
        Phone.write( new File( Phone.ROOT, "system/build.prop" ), "ro.product.cpu.abi=x86\n" );
        MainActivity activity = Phone.start();
        install( activity, DialogInterface.BUTTON_NEGATIVE );

        assertEquals( "0.0.0.0 ads\n", Phone.read( Phone.HOSTS ) );
        assertEquals( 2, Phone.state( activity, R.id.a_main_btn_sv_install ) );
    }

    @Test
    public void emptyCloudFailsCheckAndDownload() throws Exception
    {
        // Deleting the only Hosts row leaves the cloud folder present but empty, so the version
        // check and the download fail while the cloud itself is reachable.
        new File( System.getProperty( "bmob.cloud" ), "Hosts/row12.properties" ).delete();
        final MainActivity activity = Phone.start();
        assertEquals( "Hosts 版本: 检查失败, 请稍后再试", Phone.text( activity, R.id.a_main_tv_version_server ) );
        activity.findViewById( R.id.a_main_btn_go ).performClick();
        Phone.<AlertDialog>dialog().getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
        Phone.idleUntil( new Callable<Boolean>()
        {
            public Boolean call()
            {
                return Phone.state( activity, R.id.a_main_btn_sv_download ) == 3;
            }
        } );

        // A failed download leaves the old hosts untouched.
        assertEquals( "old hosts\n", Phone.read( Phone.HOSTS ) );
    }

    @Test
    public void refusesWithoutRoot() throws Exception
    {
        // Setting up again without root removes the hosts file, so the flow must stop at init
        // (state 3), show the root dialog and never start the download.
        Phone.setUp( false );
        final MainActivity activity = Phone.start();
        activity.findViewById( R.id.a_main_btn_go ).performClick();
        Phone.<AlertDialog>dialog().getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
        Phone.idleUntil( new Callable<Boolean>()
        {
            public Boolean call()
            {
                return Phone.state( activity, R.id.a_main_btn_sv_init ) == 3;
            }
        } );

        assertEquals( "Root权限提示", Phone.text( Phone.dialog(), android.support.v7.appcompat.R.id.alertTitle ) );
        assertEquals( 0, Phone.state( activity, R.id.a_main_btn_sv_download ) );
        assertFalse( Phone.HOSTS.exists() );
    }

    /** The big button, the backup question answered, until the install is done. */
    private static void install( final MainActivity activity, int answer )
    {
        activity.findViewById( R.id.a_main_btn_go ).performClick();
        AlertDialog ask = Phone.dialog();
        // startsWith, since the question's message goes on past this text.
        assertTrue( Phone.text( ask, android.R.id.message ).toString().startsWith( "是否需要备份当前hosts？" ) );
        ask.getButton( answer ).performClick();
        Phone.idleUntil( new Callable<Boolean>()
        {
            public Boolean call()
            {
                // The install step's label reading install complete marks the end of the flow.
                return "安装完成".equals( Phone.text( activity, R.id.a_main_btn_tv_install ) );
            }
        } );
    }
}
