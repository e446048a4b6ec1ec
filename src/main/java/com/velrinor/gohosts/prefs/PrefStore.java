/*
 * Wraps one private SharedPreferences file, named config.xml unless another name is given. Each
 * put opens its own editor, writes one key and applies it asynchronously, then returns this so
 * that puts can be chained.
 */
package com.velrinor.gohosts.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore
{
    private final SharedPreferences prefs;

    public PrefStore( Context context )
    {
        this( context, "config.xml" );
    }

    public PrefStore( Context context, String fileName )
    {
        prefs = context.getSharedPreferences( fileName, Context.MODE_PRIVATE );
    }

    public SharedPreferences getPrefs()
    {
        return prefs;
    }

    public PrefStore putInt( String key, int value )
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt( key, value );
        editor.apply();

        return this;
    }

    public PrefStore putLong( String key, long value )
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong( key, value );
        editor.apply();

        return this;
    }

    public PrefStore putString( String key, Object value )
    {
        SharedPreferences.Editor editor = prefs.edit();
        // Concatenating with an empty string stores any object's toString, and stores a null value
        // as the text null.
        editor.putString( key, value + "" );
        editor.apply();

        return this;
    }


}
