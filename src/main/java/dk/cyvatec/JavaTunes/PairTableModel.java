/*
 * Table model that shows one FilePair per row, with the first track's summary in column 0 and the
 * second's in column 1. It keeps the Vector passed in, not a copy. addPair fires a row-insert
 * event, while removePair and clear fire none, so callers must repaint.
 */
package dk.cyvatec.JavaTunes;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

final class PairTableModel extends AbstractTableModel
{
    private Vector pairs;
    private String []columnNames = {"File 1", 
                            "File 2"};
    
    public PairTableModel( Vector pairs )
    {
        this.pairs = pairs;
    }
    
    public final int getColumnCount()
    {
        return columnNames.length;
    }

    public final String getColumnName(int col) { return columnNames[col]; }
    public final int getRowCount() { return pairs.size(); }

    public final FilePair getPair( int index )
    {
        return (FilePair)pairs.get( index );
    }
    public final void removePair( FilePair pair )
    {
        // FilePair does not override equals, so this removes by identity.
        pairs.remove( pair );
    }

    public final void clear()
    {
        pairs.clear();
    }
    
    public final void addPair( FilePair pair )
    {
        pairs.add( pair );
        fireTableRowsInserted(pairs.size()-1, pairs.size()-1 );
    }
    
    public final Object getValueAt(int row, int col)
    {
        FilePair pair = (FilePair)pairs.get( row );
        if ( col == 0 )
            return pair.first.getSummary();
        else
            return pair.second.getSummary();
    }
}
