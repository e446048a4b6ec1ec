/*
 * Robolectric tests of PackageUtils: version codes for this app and for a package that is not
 * installed, and installApk starting a view intent only for a file that exists.
 */
package com.velrinor.gohosts.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith( RobolectricTestRunner.class )
public class PackageUtilsTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void versionCodes()
    {
        assertEquals( 1, PackageUtils.getAppVersionCode( app ) );
        // An unknown package gives -1 instead of throwing.
        assertEquals( -1, PackageUtils.getPackageVersionCode( app, "no.such.app" ) );
    }

    @Test
    public void installApkOpensOnlyAnExistingFile() throws Exception
    {
        PackageUtils.installApk( app, "" );
        PackageUtils.installApk( app, "/no/such.apk" );
        // Neither an empty path nor a missing file may start any activity.
        assertNull( shadowOf( app ).getNextStartedActivity() );

        File apk = File.createTempFile( "app", ".apk" );
        PackageUtils.installApk( app, apk.getPath() );
        Intent intent = shadowOf( app ).getNextStartedActivity();
        assertEquals( Intent.ACTION_VIEW, intent.getAction() );
        // The intent's data is the file URI of the temporary apk.
        assertEquals( Uri.fromFile( apk ), intent.getData() );
    }
}
