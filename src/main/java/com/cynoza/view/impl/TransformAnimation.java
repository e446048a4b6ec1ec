/*
 * Emulates a view's transform properties below Honeycomb by attaching a zero-length Animation
 * whose fill-after transformation carries the stored alpha, rotation, scale, pivot and
 * translation. of() hands out one instance per view; it is cached in a weak map and replaced when
 * the view's current animation is no longer that instance. Geometry setters follow one order:
 * compute the view's transformed bounds, change the field, then invalidate the union of the old
 * and new bounds in the parent, so the area the view leaves is redrawn. On each draw,
 * applyTransformation rebuilds the matrix from the stored fields. The view is held weakly; once it
 * is gone, the steps that need it are skipped, and getX, getY and the scroll getters return 0.
 */
package com.cynoza.view.impl;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * An {@link Animation} object that applies transformations directly on the specified view.
 *
 * If the targeted view has an animation object, a new {@link TransformAnimation} will override
 * the existing animation.
 */
public final class TransformAnimation extends Animation
{
    // True below Honeycomb, where view properties are emulated through this animation.
    public static final boolean LEGACY = Integer.valueOf( Build.VERSION.SDK ) < Build.VERSION_CODES.HONEYCOMB;

    /**
     * Keys are weak, so an entry goes away once its view is collected. The value refers back to
     * the view only through viewRef.
     */
    private static final WeakHashMap<View, TransformAnimation> INSTANCES = new WeakHashMap<>();

    private final Camera camera = new Camera();

    private final WeakReference<View> viewRef;

    private float alpha = 1.0f;

    private float rotationX;
    private float rotationY;
    private float rotationZ;

    private float translationX;
    private float translationY;

    private float scaleX = 1.0f;
    private float scaleY = 1.0f;


    /**
     * Stays false until either pivot setter runs, and until then buildMatrix uses the view's
     * centre. Once it is set, both pivotX and pivotY are used, so setting only pivotX leaves the y
     * pivot at 0 rather than at the centre.
     */
    private boolean pivotSet;
    private float pivotX;
    private float pivotY;

    /**
     * Scratch objects reused by computeBounds and invalidateParent, so no rectangle or matrix is
     * allocated for each change.
     */
    private final RectF previousBounds = new RectF();
    private final RectF currentBounds = new RectF();
    private final Matrix matrix = new Matrix();


    private TransformAnimation( View v )
    {
        super();
        // Zero duration with fill-after keeps the final transformation applied on every later
        // draw. setAnimation replaces any animation the view already had.
        setDuration( 0 );
        setFillAfter( true );

        v.setAnimation( this );
        viewRef = new WeakReference<>( v );
    }

    /**
     * Get a cached {@link TransformAnimation} object if one already exists for the specified view,
     * otherwise a new instance is created.
     *
     * @param v The view
     * @return The view's persistent TransformAnimation
     */
    public static TransformAnimation of( View v )
    {
        TransformAnimation animation = INSTANCES.get( v );

        // The identity check against the view's current animation catches other code setting a
        // different animation. The new instance starts from defaults, so earlier stored values are
        // lost.
        if ( animation == null || animation != v.getAnimation() )
        {
            animation = new TransformAnimation( v );

            INSTANCES.put( v, animation );
        }

        return animation;
    }

    /**
     * Composes rotation about the pivot, then scale about the pivot, then translation. Only a
     * rotation overwrites the incoming matrix; otherwise the operations are added to whatever the
     * matrix already holds, which is why computeBounds resets its matrix before calling.
     */
    private void buildMatrix( Matrix matrix, final View view )
    {
        final float width = view.getWidth();
        final float height = view.getHeight();

        final float cx = pivotSet ? pivotX : width / 2f;
        final float cy = pivotSet ? pivotY : height / 2f;

        final float rotX = rotationX;
        final float rotY = rotationY;
        final float rotZ = rotationZ;

        if ( rotX != 0 || rotY != 0 || rotZ != 0 )
        {
            final Camera camera = this.camera;

            camera.save();
            camera.rotateX( rotX ); // pitch
            camera.rotateY( rotY ); // yaw
            camera.rotateZ( -rotZ ); // roll
            camera.getMatrix( matrix );
            camera.restore();

            // Camera rotates about the origin, so shifting by minus the pivot before and plus the
            // pivot after turns this into a rotation about the pivot.
            matrix.preTranslate( -cx, -cy );
            matrix.postTranslate( cx, cy );
        }

        final float sx = scaleX;
        final float sy = scaleY;

        if ( sx != 1.0f || sy != 1.0f )
        {
            matrix.postScale( sx, sy );
            // Scale also works about the origin, and this shift, equal to -cx*(sx-1), keeps the
            // pivot fixed. For example, width 100, a centre pivot of 50 and sx 2 give -(0.5)*(100)
            // = -50, which moves the pivot's scaled position of 100 back to 50.
            matrix.postTranslate( -( cx / width ) * ( ( width * sx ) - width ),
                    -( cy / height ) * ( ( height * sy ) - height ) );
        }

        // Translation is applied last, so it is in parent pixels and is neither scaled nor
        // rotated.
        matrix.postTranslate( translationX, translationY );
    }

    private void computeBounds( RectF out, final View view )
    {
        // Starts from the view's untransformed local rectangle, maps it through the current
        // matrix, then shifts it by left and top into the parent's coordinates.
        out.set( 0, 0, view.getWidth(), view.getHeight() );

        final Matrix matrix = this.matrix;
        matrix.reset();
        buildMatrix( matrix, view );
        matrix.mapRect( out );

        out.offset( view.getLeft(), view.getTop() );

        // Straighten coords if rotations flipped them.
        if ( out.right < out.left )
        {
            final float f = out.left;
            out.left = out.right;
            out.right = f;
        }

        if ( out.bottom < out.top )
        {
            final float f = out.top;
            out.top = out.bottom;
            out.bottom = f;
        }
    }

    /**
     * Remembers the view's current bounds so the area it leaves is invalidated as well.
     */
    private void updatePreviousBounds()
    {
        // Must run before a field changes, because it captures the bounds under the old values,
        // which invalidateParent later joins in.
        final View view = viewRef.get();

        if ( view != null )
        {
            computeBounds( previousBounds, view );
        }
    }

    /**
     * Invalidates the union of the previous and the new bounds in the parent.
     */
    private void invalidateParent()
    {
        final View view = viewRef.get();

        if ( view != null && view.getParent() != null )
        {
            final RectF currentBounds = this.currentBounds;

            // Computes the bounds under the new values and joins them with those saved before the
            // change. The floor and ceil calls below widen the area to whole pixels; for example,
            // left 10.4 and right 20.2 invalidate from 10 to 21.
            computeBounds( currentBounds, view );
            currentBounds.union( previousBounds );

            ( (View) view.getParent() ).invalidate( (int) Math.floor( currentBounds.left ),
                    (int) Math.floor( currentBounds.top ), (int) Math.ceil( currentBounds.right ),
                    (int) Math.ceil( currentBounds.bottom ) );
        }
    }

    /**
     * Gets the alpha stored for the view.
     *
     * @see #setAlpha(float)
     */
    public float getAlpha()
    {
        return alpha;
    }

    /**
     * Sets the alpha applied to the view and invalidates the view when the value changes.
     */
    public void setAlpha( float alpha )
    {
        // Alpha does not change the bounds, so only the view itself is invalidated, and an equal
        // value skips the redraw.
        if ( this.alpha != alpha )
        {
            this.alpha = alpha;

            View view = viewRef.get();

            if ( view != null )
            {
                view.invalidate();
            }
        }
    }

    /**
     * Scroll is not emulated. It goes straight to the view's scrollTo and keeps the current y
     * scroll.
     */
    public void setScrollX( int value )
    {
        View view = viewRef.get();

        if ( view != null )
        {
            view.scrollTo( value, view.getScrollY() );
        }
    }

    @Override
    protected void applyTransformation( float interpolatedTime, Transformation t )
    {
        // interpolatedTime is ignored; every draw applies the stored alpha and a matrix rebuilt
        // from the current fields.
        View view = viewRef.get();

        if ( view != null )
        {
            t.setAlpha( alpha );
            buildMatrix( t.getMatrix(), view );
        }
    }

    /**
     * Returns the stored pivot, which stays 0 until a pivot setter runs; it is not the centre used
     * by default.
     */
    public float getPivotX()
    {
        return pivotX;
    }

    public void setPivotX( final float pivotX )
    {
        // The first call counts as a change even for a value of 0, because it switches buildMatrix
        // from the centre to an explicit pivot and can move the view.
        final boolean changed = !pivotSet || this.pivotX != pivotX;

        if ( changed )
        {
            updatePreviousBounds();

            pivotSet = true;
            this.pivotX = pivotX;

            invalidateParent();
        }
    }

    public void setScrollY( int value )
    {
        View view = viewRef.get();

        if ( view != null )
        {
            view.scrollTo( view.getScrollX(), value );
        }
    }

    public float getPivotY()
    {
        return pivotY;
    }

    public void setPivotY( final float pivotY )
    {
        final boolean changed = !pivotSet || this.pivotY != pivotY;

        if ( changed )
        {
            updatePreviousBounds();

            pivotSet = true;
            this.pivotY = pivotY;

            invalidateParent();
        }
    }

    public float getRotationZ()
    {
        return rotationZ;
    }

    /**
     * Rotation setters skip equal values. Otherwise they redraw both the old and the new covered
     * areas in the parent.
     */
    public void setRotationZ( final float rotationZ )
    {
        if ( this.rotationZ != rotationZ )
        {
            updatePreviousBounds();

            this.rotationZ = rotationZ;

            invalidateParent();
        }
    }

    public float getRotationX()
    {
        return rotationX;
    }

    public void setRotationX( final float rotationX )
    {
        if ( this.rotationX != rotationX )
        {
            updatePreviousBounds();

            this.rotationX = rotationX;

            invalidateParent();
        }
    }

    public float getRotationY()
    {
        return rotationY;
    }

    public void setRotationY( final float rotationY )
    {
        if ( this.rotationY != rotationY )
        {
            updatePreviousBounds();

            this.rotationY = rotationY;

            invalidateParent();
        }
    }

    public float getScaleX()
    {
        return scaleX;
    }

    public void setScaleX( final float scaleX )
    {
        if ( this.scaleX != scaleX )
        {
            updatePreviousBounds();

            this.scaleX = scaleX;

            invalidateParent();
        }
    }

    public float getScaleY()
    {
        return scaleY;
    }

    public void setScaleY( final float scaleY )
    {
        if ( this.scaleY != scaleY )
        {
            updatePreviousBounds();

            this.scaleY = scaleY;

            invalidateParent();
        }
    }

    public int getScrollX()
    {
        View view = viewRef.get();

        return view == null ? 0 : view.getScrollX();
    }

    public void setTranslationX( final float translationX )
    {
        if ( this.translationX != translationX )
        {
            updatePreviousBounds();

            this.translationX = translationX;

            invalidateParent();
        }
    }

    public int getScrollY()
    {
        View view = viewRef.get();

        return view == null ? 0 : view.getScrollY();
    }

    public void setTranslationY( final float translationY )
    {
        if ( this.translationY != translationY )
        {
            updatePreviousBounds();

            this.translationY = translationY;

            invalidateParent();
        }
    }

    public float getTranslationX()
    {
        return translationX;
    }

    public void setX( float value )
    {
        View view = viewRef.get();

        if ( view != null )
        {
            // Converts a position in the parent into a translation from the layout position; for
            // example, left 30 and setX(50) store a translationX of 20.
            setTranslationX( value - view.getLeft() );
        }
    }

    public float getTranslationY()
    {
        return translationY;
    }

    public void setY( float value )
    {
        View view = viewRef.get();

        if ( view != null )
        {
            setTranslationY( value - view.getTop() );
        }
    }

    /**
     * The view's left coordinate plus the stored x translation, in the parent's coordinates.
     */
    public float getX()
    {
        View view = viewRef.get();

        return view == null ? 0 : view.getLeft() + translationX;
    }

    /**
     * The view's top coordinate plus the stored y translation, in the parent's coordinates.
     */
    public float getY()
    {
        View view = viewRef.get();

        return view == null ? 0 : view.getTop() + translationY;
    }
}
