/*
 * Stand-in for the Bmob cloud SDK's BmobQuery (see Bmob): reads the rows of the table named
 * after the listener's type argument, sorted and limited.
 */
package cn.bmob.v3;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T>
{
    private String order;
    private int limit = Integer.MAX_VALUE;

    /**
     * "-field" sorts descending, "field" ascending.
     */
    public void order( String order )
    {
        this.order = order;
    }

    public void setLimit( int limit )
    {
        this.limit = limit;
    }

    public void findObjects( FindListener<T> listener )
    {
        List<T> objects;
        // Unlike the Bmob SDK's network query, this reads local .properties files and calls the
        // listener before findObjects returns.
        try
        {
            objects = find( listener );
        }
        catch ( BmobException e )
        {
            listener.done( null, e );
            return;
        }
        listener.done( objects, null );
    }

    @SuppressWarnings( "unchecked" )
    private List<T> find( FindListener<T> listener ) throws BmobException
    {
        Class<T> type = (Class<T>) ( (ParameterizedType) listener.getClass().getGenericSuperclass() )
                .getActualTypeArguments()[0];
        File table = Bmob.cloud( type.getSimpleName() );
        File[] files = table.listFiles();
        if ( files == null )
        {
            throw new BmobException( "table missing: " + table );
        }

        try
        {
            List<Properties> rows = new ArrayList<>();
            for ( File file : files )
            {
                Properties row = new Properties();
                try ( Reader in = new InputStreamReader( new FileInputStream( file ), StandardCharsets.UTF_8 ) )
                {
                    row.load( in );
                }
                rows.add( row );
            }
            if ( order != null )
            {
                Collections.sort( rows, comparator( order.replace( "-", "" ), order.startsWith( "-" ) ) );
            }

            List<T> objects = new ArrayList<>();
            for ( Properties row : rows.subList( 0, Math.min( limit, rows.size() ) ) )
            {
                T object = type.newInstance();
                for ( Field field : BmobObject.fields( type ) )
                {
                    String value = row.getProperty( field.getName() );
                    if ( value != null )
                    {
                        // Only Integer and BmobFile fields are converted from text; every other
                        // field gets the raw string.
                        field.set( object, field.getType() == Integer.class ? Integer.valueOf( value )
                                : field.getType() == BmobFile.class ? new BmobFile( value ) : value );
                    }
                }
                objects.add( object );
            }
            return objects;
        }
        catch ( Exception e )
        {
            throw new BmobException( e.toString() );
        }
    }

    /**
     * Compares a field's values, numbers as numbers; a missing value sorts first.
     */
    private static Comparator<Properties> comparator( final String field, final boolean descending )
    {
        return new Comparator<Properties>()
        {
            @Override
            public int compare( Properties a, Properties b )
            {
                String x = a.getProperty( field, "" ), y = b.getProperty( field, "" );
                int order;
                try
                {
                    order = Double.compare( Double.parseDouble( x ), Double.parseDouble( y ) );
                }
                catch ( NumberFormatException e )
                {
                    order = x.compareTo( y );
                }
                return descending ? -order : order;
            }
        };
    }
}
