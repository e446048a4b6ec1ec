/*
 * Shows one step's state as an image: the state indexes a four-entry drawable table, and the
 * constructor sets state 0, so a new view starts as waiting.
 */
package com.velrinor.gohosts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velrinor.ghosts.R;

/**
 * The icon of one step: 0 waiting, 1 working, 2 done, 3 failed.
 */
public class StateView extends ImageView
{
    private static final int[] STATES = { R.drawable.state_waiting, R.drawable.state_working,
            R.drawable.state_done, R.drawable.state_failed };

    public StateView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        setState( 0 );
    }

    public void setState( int state )
    {
        // A state outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        setImageResource( STATES[state] );
    }
}
