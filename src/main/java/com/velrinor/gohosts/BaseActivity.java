package com.velrinor.gohosts;

import android.support.v7.a.d;
import android.view.View;

public class BaseActivity extends d
{


    /**
     * clazz only fixes E. The cast is unchecked, so a wrong type fails where the result is
     * assigned.
     */
    public <E extends View> E findViewOf( int id, Class<E> clazz )
    {

        return (E) findViewById( id );
    }

    public <E extends View> E findView( int id )
    {
        return (E) findViewOf( id, View.class );
    }

}
