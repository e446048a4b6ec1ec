package com.velrinor.gohosts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host would, on the sample cloud in stubs/cloud and a rooted phone under
 * target/phone: prints the texts on the screen and writes target/screen.png. Not part of the
 * tests; run it with: mvn -q test -Dtest=Start
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class Start
{
    @Test
    public void start() throws Exception
    {
        Phone.setUp( true );
        View screen = Phone.start().getWindow().getDecorView();
        print( screen );

        Bitmap bitmap = Bitmap.createBitmap( screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888 );
        screen.draw( new Canvas( bitmap ) );
        try ( FileOutputStream out = new FileOutputStream( "target/screen.png" ) )
        {
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
        }
    }

    private static void print( View view )
    {
        if ( view.getVisibility() != View.VISIBLE )
        {
            return;
        }
        if ( view instanceof TextView )
        {
            System.out.println( ( (TextView) view ).getText() );
        }
        for ( int i = 0; view instanceof ViewGroup && i < ( (ViewGroup) view ).getChildCount(); i++ )
        {
            print( ( (ViewGroup) view ).getChildAt( i ) );
        }
    }
}
