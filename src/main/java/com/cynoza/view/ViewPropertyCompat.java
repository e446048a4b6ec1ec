/*
 * Reads and writes a view's alpha, translation and scale in a way that works across platform
 * versions. Each static method checks TransformAnimation.LEGACY on every call. When it is set, the
 * value is stored in or read from the view's persistent TransformAnimation, which draws the view
 * through an animation matrix. Otherwise the value goes straight to the view's own property
 * methods through NativeViewProperty. Nothing is cached here, so legacy values live only in the
 * TransformAnimation attached to that view.
 */
package com.cynoza.view;

import android.view.View;

import com.cynoza.view.impl.TransformAnimation;

/**
 * Backward compatible version of the {@link android.view.View#setAlpha(float)} method and its
 * family.
 */
public final class ViewPropertyCompat
{

    public static float getAlpha( View view )
    {
        // On the legacy path, TransformAnimation.of returns the cached animation only while it is
        // still the view's current animation. If another animation replaced it, a fresh one is
        // attached and this returns its default alpha of 1.
        return TransformAnimation.LEGACY ? TransformAnimation.of( view ).getAlpha()
                : NativeViewProperty.getAlpha( view );
    }

    public static void setAlpha( View view, float alpha )
    {
        if ( TransformAnimation.LEGACY )
        {
            TransformAnimation.of( view ).setAlpha( alpha );
        }
        else
        {
            NativeViewProperty.setAlpha( view, alpha );
        }
    }

    public static float getTranslationX( View view )
    {
        return TransformAnimation.LEGACY ? TransformAnimation.of( view ).getTranslationX()
                : NativeViewProperty.getTranslationX( view );
    }

    public static void setScaleX( View view, float scaleX )
    {
        if ( TransformAnimation.LEGACY )
        {
            TransformAnimation.of( view ).setScaleX( scaleX );
        }
        else
        {
            NativeViewProperty.setScaleX( view, scaleX );
        }
    }

    public static float getTranslationY( View view )
    {
        return TransformAnimation.LEGACY ? TransformAnimation.of( view ).getTranslationY()
                : NativeViewProperty.getTranslationY( view );
    }

    public static void setScaleY( View view, float scaleY )
    {
        if ( TransformAnimation.LEGACY )
        {
            TransformAnimation.of( view ).setScaleY( scaleY );
        }
        else
        {
            NativeViewProperty.setScaleY( view, scaleY );
        }
    }

    /**
     * On the legacy path, a translation also invalidates the parent over the old and new bounds,
     * because the view is drawn shifted while its layout position stays the same.
     */
    public static void setTranslationX( View view, float translationX )
    {
        if ( TransformAnimation.LEGACY )
        {
            TransformAnimation.of( view ).setTranslationX( translationX );
        }
        else
        {
            NativeViewProperty.setTranslationX( view, translationX );
        }
    }

    public static void setTranslationY( View view, float translationY )
    {
        if ( TransformAnimation.LEGACY )
        {
            TransformAnimation.of( view ).setTranslationY( translationY );
        }
        else
        {
            NativeViewProperty.setTranslationY( view, translationY );
        }
    }

    /**
     * Holds the direct View calls. They are reached only when LEGACY is false, so these property
     * methods are never invoked on versions before Honeycomb.
     */
    private static final class NativeViewProperty
    {

        static float getAlpha( View view )
        {
            return view.getAlpha();
        }

        static void setAlpha( View view, float alpha )
        {
            view.setAlpha( alpha );
        }

        static float getTranslationX( View view )
        {
            return view.getTranslationX();
        }

        static void setScaleX( View view, float scaleX )
        {
            view.setScaleX( scaleX );
        }

        static float getTranslationY( View view )
        {
            return view.getTranslationY();
        }

        static void setScaleY( View view, float scaleY )
        {
            view.setScaleY( scaleY );
        }

        static void setTranslationX( View view, float translationX )
        {
            view.setTranslationX( translationX );
        }

        static void setTranslationY( View view, float translationY )
        {
            view.setTranslationY( translationY );
        }
    }

}
