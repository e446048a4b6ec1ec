/*
 * Stand-in for the Bmob cloud SDK's BmobObject (see Bmob): an object whose fields are one row
 * of the table named after its class.
 */
package cn.bmob.v3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

public class BmobObject
{
    private String objectId;
    private String createdAt;

    public String getCreatedAt()
    {
        return createdAt;
    }

    /**
     * Writes a new row of the non-null fields, with a new objectId and createdAt.
     */
    public void save( SaveListener<String> listener )
    {
        // Unlike the Bmob SDK, which saves over the network and calls back later, this writes the
        // row to a local .properties file and calls the listener before save returns.
        try
        {
            File table = Bmob.cloud( getClass().getSimpleName() );
            table.mkdir();
            // The objectId is cut from a random UUID made here, whereas the Bmob service assigns
            // it.
            objectId = UUID.randomUUID().toString().substring( 0, 10 );
            createdAt = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( new Date() );

            Properties row = new Properties();
            for ( Field field : fields( getClass() ) )
            {
                Object value = field.get( this );
                if ( value != null )
                {
                    row.setProperty( field.getName(), value instanceof BmobFile
                            ? ( (BmobFile) value ).getFilename() : value.toString() );
                }
            }
            try ( Writer out = new OutputStreamWriter(
                    new FileOutputStream( new File( table, objectId + ".properties" ) ),
                    StandardCharsets.UTF_8 ) )
            {
                row.store( out, null );
            }
        }
        catch ( Exception e )
        {
            listener.done( null, e instanceof BmobException ? (BmobException) e
                    : new BmobException( e.toString() ) );
            return;
        }
        listener.done( objectId, null );
    }

    /**
     * The instance fields of type and its superclasses, made accessible.
     */
    static List<Field> fields( Class<?> type )
    {
        List<Field> fields = new ArrayList<>();
        for ( ; type != Object.class; type = type.getSuperclass() )
        {
            for ( Field field : type.getDeclaredFields() )
            {
                if ( !Modifier.isStatic( field.getModifiers() ) && !field.isSynthetic() )
                {
                    field.setAccessible( true );
                    fields.add( field );
                }
            }
        }
        return fields;
    }
}
