/*
 * Shows a directory browser in a MaterialDialog and reports the file the user picks.
 * FilePickerBuilder collects the options and is stored in the fragment's arguments. onCreateDialog
 * reads them, lists the starting directory and wires up onSelection. onSelection moves up through
 * the ... entry, opens directories, or hands a file to the listener and dismisses. The current
 * directory is written back to the arguments, so a recreated dialog reopens where the user was.
 * Directories are always listed, files only when they match the MIME filter, and entries are
 * sorted with directories first, then by name.
 */
package com.velrinor.gohosts.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velrinor.ghosts.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilePicker extends DialogFragment implements MaterialDialog.ListCallback
{
    private File currentDir;
    private File[] currentFiles;
    private FileSelectListener callback;
    /**
     * When true, list index 0 is the ... entry and file indices are shifted by one. It becomes
     * false only at a root, whose getParent is null.
     */
    private boolean showParentEntry = true;

    private FilePickerBuilder getBuilder()
    {

        return (FilePickerBuilder) getArguments().getSerializable( "builder" );
    }

    String[] getItemNames()
    {

        // A directory that could not be listed yields no entries at all, not even the ... entry.
        if ( currentFiles == null )
        {
            return new String[0];
        }

        String[] names = new String[currentFiles.length + ( showParentEntry ? 1 : 0 )];

        if ( showParentEntry )
        {
            names[0] = "...";
        }

        for ( int i = 0; i < currentFiles.length; i++ )
        {
            names[i + ( showParentEntry ? 1 : 0 )] = currentFiles[i].getName();
        }

        return names;
    }


    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );
    }

    public void showDialog( FragmentActivity activity )
    {
        String tag = getBuilder().tag;
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag( tag );
        // Dismisses and removes any fragment already shown under the same tag, so only one picker
        // per tag is on screen. The fragment found there is assumed to be a DialogFragment.
        if ( f != null )
        {
            ( (DialogFragment) f ).dismiss();
            activity.getSupportFragmentManager().beginTransaction().remove( f ).commit();
        }

        this.show( activity.getSupportFragmentManager(), tag );
    }

    @Override
    public void onSelection( MaterialDialog dialog, View itemView, int which, CharSequence text )
    {

        if ( showParentEntry && which == 0 )
        {
            // Going up passes /storage/emulated through to its parent, so from /storage/emulated/0
            // the ... entry leads to /storage.
            currentDir = currentDir.getParentFile();

            if ( currentDir.getAbsolutePath().equals( "/storage/emulated" ) )
            {

                currentDir = currentDir.getParentFile();

            }

            showParentEntry = currentDir.getParent() != null;

        }
        else
        {

            // With the ... entry shown, item 3 maps to currentFiles[2]. Entering /storage/emulated
            // itself is redirected to the external storage directory.
            currentDir = currentFiles[showParentEntry ? which - 1 : which];
            showParentEntry = true;

            if ( currentDir.getAbsolutePath().equals( "/storage/emulated" ) )
            {

                currentDir = Environment.getExternalStorageDirectory();

            }
        }

        // A plain file ends the pick. Anything else is treated as a directory, listed again and
        // shown with its path as the title.
        if ( currentDir.isFile() )
        {
            callback.onFileSelected( this, currentDir );
            dismiss();
        }
        else
        {

            currentFiles = listFiltered( getBuilder().mimeType );
            // The dialog built in onCreateDialog is reused, and only its title and items change.
            final MaterialDialog currentDialog = (MaterialDialog) getDialog();

            currentDialog.setTitle( currentDir.getAbsolutePath() );
            // Saved so that onCreateDialog reopens this directory if the dialog is recreated.
            getArguments().putString( "current_path", currentDir.getAbsolutePath() );

            currentDialog.setItems( getItemNames() );
        }

    }

    boolean matchesMimeType( File file, String mimeType, MimeTypeMap mime )
    {
        if ( mimeType == null || mimeType.equals( "*/*" ) )
        {
            return true;
        }
        boolean matches = false;
        String fileName = file.toURI().toString();
        int lastDot = fileName.lastIndexOf( '.' );
        if ( lastDot != -1 )
        {
            String ext = fileName.substring( lastDot + 1 );
            String rType = mime.getMimeTypeFromExtension( ext );
            if ( rType != null )
            {
                if ( rType.equals( mimeType ) )
                {
                    matches = true;
                }
                else
                {
                    int slashIndex = mimeType.lastIndexOf( '/' );
                    if ( slashIndex != -1 )
                    {
                        String typeBase = mimeType.substring( 0, slashIndex );
                        String subType = mimeType.substring( slashIndex + 1 );

                        if ( subType.equals( "*" ) )
                        {
                            int rTypeSlashIndex = rType.lastIndexOf( '/' );
                            if ( rTypeSlashIndex != -1 )
                            {
                                String theirBase = rType.substring( 0, rTypeSlashIndex );
                                if ( theirBase.equals( typeBase ) )
                                {
                                    matches = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return matches;
    }

    File[] listFiltered( String mimeType )
    {
        final File[] contents = currentDir.listFiles();
        final List<File> results = new ArrayList<>();
        if ( contents != null )
        {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            for ( File fi : contents )
            {
                // Directories are kept regardless of the filter, so the user can still navigate
                // into them.
                if ( fi.isDirectory() )
                {
                    results.add( fi );
                }
                else if ( matchesMimeType( fi, mimeType, mime ) )
                {
                    results.add( fi );
                }
            }

            Collections.sort( results, new FileNameComparator() );

            return results.toArray( new File[results.size()] );

        }
        else
        {
            // Returns null when listFiles fails, as it does for an unreadable path or a path that
            // is not a directory.
            return null;
        }
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        String startingDir = null;
        MaterialDialog dialog;

        // Permission check
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE )
                        != PackageManager.PERMISSION_GRANTED )
        {
            // Without read permission on API 23 and later, only an error dialog is built. No items
            // or selection callback are set, so nothing can be browsed.
            dialog = new MaterialDialog.Builder( getActivity() )
                    .title( R.string.md_error_label )
                    .content( R.string.md_storage_perm_error )
                    .positiveText( android.R.string.ok )
                    .build();
        }
        else
        {
            if ( getArguments() == null || !getArguments().containsKey( "builder" ) )
            {
                throw new IllegalStateException(
                        "You must create a FilePicker using the FilePickerBuilder." );
            }

            // The initial path is copied only on first creation; later recreations keep the
            // directory saved by onSelection.
            if ( !getArguments().containsKey( "current_path" ) )
            {
                getArguments().putString( "current_path", getBuilder().initialPath );
            }

            callback = getBuilder().callback;
            startingDir = getArguments().getString( "current_path" );
            currentDir = new File( startingDir );
            currentFiles = listFiltered( getBuilder().mimeType );

            // autoDismiss is off, so tapping an item keeps the dialog open for navigation; the
            // cancel button therefore dismisses the dialog explicitly.
            dialog = new MaterialDialog.Builder( getActivity() )
                    .title( currentDir.getAbsolutePath() )
                    .items( getItemNames() )
                    .itemsCallback( this )
                    .onNegative( new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick( MaterialDialog dialog,
                                             DialogAction which )
                        {
                            dialog.dismiss();
                        }
                    } )
                    .autoDismiss( false )
                    .negativeText( getBuilder().cancelLabel )
                    .positiveText( getBuilder().confirmLabel )
                    .build();
        }
        return dialog;
    }

    public static class FilePickerBuilder implements Serializable
    {
        /**
         * Transient, so a builder read back after serialization has no activity and no callback;
         * show() and picking a file work only on the original instance.
         */
        protected transient final FragmentActivity activity;
        protected transient FileSelectListener callback;
        protected int confirmLabel;
        protected int cancelLabel;
        protected String mimeType;
        protected String tag;
        protected String initialPath;

        /**
         * The defaults are the standard cancel label, the choose label, the external storage root
         * as the start, and a null MIME type, which lists every file.
         */
        public <ActivityType extends FragmentActivity> FilePickerBuilder( ActivityType context )
        {
            activity = context;
            cancelLabel = android.R.string.cancel;
            confirmLabel = R.string.md_choose_label;
            initialPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mimeType = null;
        }

        public FilePickerBuilder setCallback( FileSelectListener callback )
        {
            this.callback = callback;
            return this;
        }

        public FilePickerBuilder setInitialPath( String path )
        {
            // A null path falls back to the file system root.
            if ( path == null )
            {
                path = File.separator;
            }
            initialPath = path;
            return this;
        }

        public FilePicker build()
        {
            FilePicker dialog = new FilePicker();
            Bundle args = new Bundle();
            // Stores the builder itself under the builder key, which onCreateDialog requires;
            // without that key, onCreateDialog throws.
            args.putSerializable( "builder", this );
            dialog.setArguments( args );
            return dialog;
        }

        public FilePicker show()
        {
            FilePicker dialog = build();
            dialog.showDialog( this.activity );
            return dialog;
        }
    }

    private static class FileNameComparator implements Comparator<File>
    {
        @Override
        public int compare( File lhs, File rhs )
        {

            return compareFiles( lhs, rhs );
        }

        public int compareFiles( File f1, File f2 )
        {
            // Directories sort before files. Names are then compared with String.compareTo, which
            // is case-sensitive, so B comes before a.
            if ( f1.isDirectory() && !f2.isDirectory() )
            {
                return -1;
            }
            else if ( !f1.isDirectory() && f2.isDirectory() )
            {
                return 1;
            }
            return f1.getName().compareTo( f2.getName() );
        }
    }

    public interface FileSelectListener
    {

        /**
         * Called with the picker and the chosen file just before the picker dismisses itself.
         */
        void onFileSelected( FilePicker dialog, File file );
    }
}
