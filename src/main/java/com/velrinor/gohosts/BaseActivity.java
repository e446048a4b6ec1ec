/*
 * Adds typed view lookup to the activity. The found view is cast unchecked to the caller's type,
 * so a wrong type fails only where the result is assigned.
 */
package com.velrinor.gohosts;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseActivity extends AppCompatActivity
{


    public <E extends View> E findView( int id, Class<E> clazz )
    {

        return (E) findViewById( id );
    }

    public <E extends View> E getView( int id )
    {
        return (E) findView( id, View.class );
    }

}
