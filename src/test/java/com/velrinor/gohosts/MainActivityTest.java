/*
 * Tests MainActivity's start screen, its cloud version check and the hosts-failed alert. Each test
 * gets a fresh cloud folder with a code-12 row whose description holds -n, and preferences
 * recording install code 5, a time and id 42. Some tests point bmob.cloud at a missing folder so
 * that cloud calls fail.
 */
package com.velrinor.gohosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import com.velrinor.ghosts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Properties;

/** Start, version check and alert: MainActivity against a cloud folder made for each test. */
@RunWith( RobolectricTestRunner.class )
public class MainActivityTest
{
    private File cloud;

    @Before
    public void setUp() throws Exception
    {
        Phone.setUp( true );
        cloud = Phone.cloud( 12, "new-nlist", "0.0.0.0 ads\n" );
        RuntimeEnvironment.getApplication().getSharedPreferences( "config.xml", 0 ).edit()
                .putInt( "code", 5 ).putString( "time", "2026-11-02 09:15:00" ).putLong( "id", 42 ).commit();
    }

    @Test
    public void startShowsScreenAndRecordedInstallAndAsksForStorage()
    {
        // Write permission is denied before start, so the activity must request it, with request
        // code 100.
        shadowOf( RuntimeEnvironment.getApplication() ).denyPermissions( Manifest.permission.WRITE_EXTERNAL_STORAGE );
        MainActivity activity = Phone.start();

        for ( int id : new int[]{ R.id.a_main_btn_default, R.id.a_main_btn_alert, R.id.a_main_btn_tv_addhosts,
                R.id.a_main_btn_sv_init, R.id.a_main_btn_sv_download, R.id.a_main_btn_sv_merge,
                R.id.a_main_btn_sv_install, R.id.a_main_fl_ads } )
        {
            assertNotNull( activity.findViewById( id ) );
        }
        assertEquals( "整合hosts (0)", Phone.text( activity, R.id.a_main_btn_tv_merge ) );
        TextView local = activity.findViewById( R.id.a_main_tv_version_local );
        assertEquals( View.VISIBLE, local.getVisibility() );
        // The local line joins the saved code and time with a slash.
        assertEquals( "已安装版本: 5/2026-11-02 09:15:00", local.getText().toString() );
        assertEquals( 100, shadowOf( activity ).getLastRequestedPermission().requestCode );
    }

    @Test
    public void versionCheckShowsNewestRowAndOffersUpdate() throws Exception
    {
        // An older row with code 9 sits beside the code-12 row; the line must show 12, so the
        // newest row is picked by code and not by folder order.
        Phone.write( new File( cloud, "Hosts/old.properties" ), "code=9\ncreatedAt=2026-01-01 00:00:00\n" );
        MainActivity activity = Phone.start();

        // The -n in the description becomes a line break in the shown text.
        assertEquals( "Hosts 版本: 12/2026-12-01 20:30:00 new\nlist", Phone.text( activity, R.id.a_main_tv_version_server ) );
        AppCompatButton go = activity.findViewById( R.id.a_main_btn_go );
        assertEquals( "更新 HOSTS", go.getText().toString() );
        // With a cloud code newer than the installed 5, the go button offers an update and takes
        // the second accent tint.
        assertEquals( activity.getColor( R.color.colorAccent2 ), go.getSupportBackgroundTintList().getDefaultColor() );
    }

    @Test
    public void versionCheckFailsWithoutCloud()
    {
        // Set before start, so the first version check already fails; the toast must carry the
        // missing path from the error.
        System.setProperty( "bmob.cloud", "/nonexistent" );
        MainActivity activity = Phone.start();

        assertEquals( "Hosts 版本: 检查失败, 请稍后再试", Phone.text( activity, R.id.a_main_tv_version_server ) );
        assertTrue( ShadowToast.getTextOfLatestToast().contains( "/nonexistent" ) );
        // A failed check leaves the button at its one-click install label.
        assertEquals( "一键安装 HOSTS", Phone.text( activity, R.id.a_main_btn_go ) );
    }

    @Test
    public void alertIsSavedToTheCloud() throws Exception
    {
        MainActivity activity = Phone.start();
        confirmAlert( activity );

        File[] rows = new File( cloud, "AlertUpdate" ).listFiles();
        assertEquals( 1, rows.length );
        Properties row = new Properties();
        row.load( new FileReader( rows[0] ) );
        // The deviceId is the model with whitespace removed, then the manufacturer, a dash and the
        // saved id 42.
        assertEquals( Build.MODEL.replaceAll( "\\s*", "" ) + Build.MANUFACTURER + "-42", row.getProperty( "deviceId" ) );
        AlertDialog done = Phone.dialog();
        assertEquals( "提示", Phone.text( done, android.support.v7.appcompat.R.id.alertTitle ) );
        ArrayList<View> wall = new ArrayList<>();
        // The confirmation dialog must contain exactly one view with the ad-wall text.
        done.getWindow().getDecorView().findViewsWithText( wall, "广告墙", View.FIND_VIEWS_WITH_TEXT );
        assertEquals( 1, wall.size() );
    }

    @Test
    public void alertFailsWithoutCloud()
    {
        MainActivity activity = Phone.start();
        // Set after start, so the version check succeeded and only the alert's save fails.
        System.setProperty( "bmob.cloud", "/nonexistent" );
        confirmAlert( activity );

        assertEquals( "提醒失败, 请稍后再试", ShadowToast.getTextOfLatestToast() );
    }

    private static void confirmAlert( MainActivity activity )
    {
        activity.findViewById( R.id.a_main_btn_alert ).performClick();
        AlertDialog ask = Phone.dialog();
        assertEquals( "向开发者发出hosts失效提醒？", Phone.text( ask, android.R.id.message ).toString() );
        ask.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        // Idles once more so the save's result, a dialog or a toast, is shown before the caller
        // asserts.
        Phone.dialog();
    }
}
