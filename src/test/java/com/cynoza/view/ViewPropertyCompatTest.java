/*
 * Checks, on one plain View under Robolectric, the static ViewPropertyCompat accessors for alpha,
 * translation and scale. It also checks TransformAnimation, which holds such values in one
 * animation set on the view and yields them as a Transformation's alpha and matrix.
 */
package com.cynoza.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.animation.Transformation;

import com.cynoza.view.impl.TransformAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class ViewPropertyCompatTest
{
    private final View view = new View( RuntimeEnvironment.getApplication() );

    @Test
    public void getsAndSetsTheViewsProperties()
    {
        ViewPropertyCompat.setAlpha( view, 0.5f );
        ViewPropertyCompat.setTranslationX( view, 3 );
        ViewPropertyCompat.setTranslationY( view, 4 );
        ViewPropertyCompat.setScaleX( view, 2 );
        ViewPropertyCompat.setScaleY( view, 3 );

        assertEquals( 0.5f, ViewPropertyCompat.getAlpha( view ), 0 );
        assertEquals( 3, ViewPropertyCompat.getTranslationX( view ), 0 );
        assertEquals( 4, ViewPropertyCompat.getTranslationY( view ), 0 );
        // Scale is read from the View itself, so the helper must set the view's own scale.
        assertEquals( 2, view.getScaleX(), 0 );
        assertEquals( 3, view.getScaleY(), 0 );
    }

    @Test
    public void transformAnimationKeepsAndAppliesValues()
    {
        // Lays the view out at left 40 and top 10, 100 wide and 50 tall, so absolute x and y can
        // become translations from that place.
        view.layout( 40, 10, 140, 60 );
        TransformAnimation animation = TransformAnimation.of( view );
        // Repeat calls must give one animation, installed on the view.
        assertSame( animation, TransformAnimation.of( view ) );
        assertSame( animation, view.getAnimation() );

        animation.setAlpha( 0.5f );
        animation.setX( 100 );
        animation.setY( 30 );
        animation.setScaleX( 2 );
        // setX(100) minus left 40 gives 60, and setY(30) minus top 10 gives 20.
        assertEquals( 60, animation.getTranslationX(), 0 );
        assertEquals( 20, animation.getTranslationY(), 0 );
        assertEquals( 100, animation.getX(), 0 );

        Transformation t = new Transformation();
        animation.getTransformation( 0, t );
        float[] points = { 0, 0, 50, 25 };
        t.getMatrix().mapPoints( points );
        assertEquals( 0.5f, t.getAlpha(), 0 );
        // scaled twice as wide about the centre (50, 25), then moved by (60, 20)
        assertArrayEquals( new float[]{ 10, 20, 110, 45 }, points, 0.001f );
    }
}
