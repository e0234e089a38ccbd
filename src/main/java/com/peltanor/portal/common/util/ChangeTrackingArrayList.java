package com.peltanor.portal.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Identical to ArrayList in every way, but also allows you to keep track of
 * entities added to or removed from the original list.
 * To use it, merely say 'changeTrackingArrayList.getRemovedEntities()' and it
 * will return all things in the original list which have been removed.
 */
public class ChangeTrackingArrayList< T > extends ArrayList< T >
{
    /**
     * Snapshot taken at construction. Later edits to this list never change it.
     */
    private List< T > _original_list = new ArrayList<>( );
    public ChangeTrackingArrayList( final Collection< T > original_list )
    {
        super( original_list );
        _original_list.addAll( original_list );
    }

    /**
     * With no original list, every element counts as added and nothing as removed.
     */
    public ChangeTrackingArrayList( )
    {
    }

    /**
     * Uses contains(), so duplicates are not counted. If the original is [a] and the list is now
     * [a, a], nothing is reported as added.
     */
    public ArrayList< T > getAddedEntities( )
    {
        ArrayList< T > added = new ArrayList<>( );

        for ( T object : this )
        {
            if ( !_original_list.contains( object ) )
            {
                added.add( object );
            }
        }
        return( added );
    }

    public ArrayList< T > getRemovedEntities( )
    {
        ArrayList< T > removed = new ArrayList<>( );

        for ( T object : _original_list )
        {
            if ( !this.contains( object ) )
            {
                removed.add( object );
            }
        }
        return( removed );
    }

    public boolean isModified( )
    {
        // Order-sensitive equals, so reordering alone, or the duplicate case above, counts as a
        // change.
        return( !_original_list.equals( this ) );
    }
}
