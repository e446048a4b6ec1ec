/*
 * Drives MainActivity's add-hosts button through the picker fragment's MaterialDialog: listing
 * external storage, entering a folder and leaving it by the ... entry, choosing files, surviving
 * saved state, and asking for read permission. Helpers find the picker among the activity's
 * fragments and click rows by their shown names. They idle the main looper after every click so
 * the dialog and the merge count are current.
 */
package com.velrinor.gohosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velrinor.ghosts.R;
import com.velrinor.gohosts.util.FilePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Choosing own hosts files to merge through the picker, and clearing them. */
@RunWith( RobolectricTestRunner.class )
public class FilePickerTest
{
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception
    {
        Phone.setUp( true );
        Phone.cloud( 12, "new", "0.0.0.0 ads\n" );
        // Written b before a, and with a folder whose name sorts last, so the expected listing
        // (the ... entry, then folders, then files by name) cannot come from creation order or
        // from plain name order.
        Phone.write( new File( storage, "b.hosts" ), "b" );
        Phone.write( new File( storage, "a.hosts" ), "a" );
        Phone.write( new File( storage, "z-dir/inner.hosts" ), "inner" );
    }

    @Test
    public void choosesFilesAndClearsThem()
    {
        MainActivity activity = Phone.start();
        activity.findViewById( R.id.a_main_btn_tv_addhosts ).performClick();
        MaterialDialog dialog = dialog( activity );
        // The dialog title shows the folder being listed.
        assertEquals( storage.getAbsolutePath(), dialog.getTitleView().getText().toString() );
        assertEquals( Arrays.asList( "...", "z-dir", "a.hosts", "b.hosts" ), names( dialog ) );

        select( activity, "z-dir" );
        assertEquals( Arrays.asList( "...", "inner.hosts" ), names( dialog ) );
        select( activity, "..." );
        assertEquals( storage.getAbsolutePath(), dialog.getTitleView().getText().toString() );
        // Choosing a file closes the picker, so no FilePicker fragment remains, and the merge
        // button then counts one chosen file.
        select( activity, "b.hosts" );
        assertNull( picker( activity ) );
        assertEquals( "整合hosts (1)", Phone.text( activity, R.id.a_main_btn_tv_merge ) );

        pick( activity, "z-dir", "inner.hosts" );
        assertEquals( "整合hosts (2)", Phone.text( activity, R.id.a_main_btn_tv_merge ) );
        // Clicking merge clears the chosen files, bringing the count back to 0.
        activity.findViewById( R.id.a_main_btn_tv_merge ).performClick();
        assertEquals( "整合hosts (0)", Phone.text( activity, R.id.a_main_btn_tv_merge ) );
    }

    @Test
    public void openPickerSurvivesSavingTheAppState()
    {
        ActivityController<MainActivity> app = Robolectric.buildActivity( MainActivity.class ).setup();
        MainActivity activity = app.get();
        activity.findViewById( R.id.a_main_btn_tv_addhosts ).performClick();
        Phone.dialog();
        Bundle state = new Bundle();
        // Saves state while the picker is open and writes the bundle into a Parcel, which throws
        // if anything in it cannot be parcelled; after the restart the picker must still take a
        // selection.
        app.pause().stop().saveInstanceState( state );
        state.writeToParcel( Parcel.obtain(), 0 );
        app.restart().resume();

        select( activity, "a.hosts" );
        assertEquals( "整合hosts (1)", Phone.text( activity, R.id.a_main_btn_tv_merge ) );
    }

    @Test
    public void asksForReadPermissionFirst()
    {
        MainActivity activity = Phone.start();
        // Permission is denied only after start, so the check has to happen on the click and not
        // at launch.
        shadowOf( RuntimeEnvironment.getApplication() ).denyPermissions( Manifest.permission.READ_EXTERNAL_STORAGE );
        activity.findViewById( R.id.a_main_btn_tv_addhosts ).performClick();

        assertEquals( "请授予「读写手机存储」权限", ShadowToast.getTextOfLatestToast() );
        assertEquals( Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf( activity ).getLastRequestedPermission().requestedPermissions[0] );
        assertNull( picker( activity ) );
    }

    /** Opens the picker and selects the named entries one after another. */
    static void pick( MainActivity activity, String... names )
    {
        activity.findViewById( R.id.a_main_btn_tv_addhosts ).performClick();
        for ( String name : names )
        {
            select( activity, name );
        }
    }

    private static void select( MainActivity activity, String name )
    {
        MaterialDialog dialog = dialog( activity );
        // The row is found by its shown name, so callers need not know the listing order.
        int which = names( dialog ).indexOf( name );
        dialog.getRecyclerView().findViewHolderForAdapterPosition( which ).itemView.performClick();
        Phone.dialog();
    }

    private static FilePicker picker( MainActivity activity )
    {
        // Idles first, so a dismissal or fragment removal posted by the last click has taken
        // effect before the fragments are searched.
        Phone.dialog();
        for ( Fragment fragment : activity.getSupportFragmentManager().getFragments() )
        {
            if ( fragment instanceof FilePicker )
            {
                return (FilePicker) fragment;
            }
        }
        return null;
    }

    private static MaterialDialog dialog( MainActivity activity )
    {
        // Fails with a NullPointerException when no picker is open.
        return (MaterialDialog) picker( activity ).getDialog();
    }

    private static List<String> names( MaterialDialog dialog )
    {
        List<String> names = new ArrayList<>();
        for ( CharSequence item : dialog.getItems() )
        {
            names.add( item.toString() );
        }
        return names;
    }
}
