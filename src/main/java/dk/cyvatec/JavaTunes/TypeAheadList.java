package dk.cyvatec.JavaTunes;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.Position;

/**
 * JList that jumps to the next row starting with a typed letter or digit. ENTER and DELETE are
 * passed to the onEnter and onDelete hooks.
 */
class TypeAheadList extends JList implements KeyListener
{
    int searchIndex = -1;
    char searchChar = '_';

    protected ListModel listModel = getModel();
 
    public TypeAheadList()
    {
    }
 
    public TypeAheadList(ListModel model)
    {
        super(model);
        
        addKeyListener( this );

        DragSelectionHandler dragHandler = new DragSelectionHandler();
        addMouseMotionListener(dragHandler);
        addMouseListener(dragHandler);
    }

    /**
     * Typing the same character again steps to the following row only if that row also starts with
     * it. Otherwise the search resets and the next keystroke scans again from the top.
     */
    public void keyTyped(KeyEvent e)
    {
        char key;
        if ( (key = Character.toLowerCase( e.getKeyChar() )) == '\n' )
        {
            // ENTER in the playlist
            onEnter();
            
            // Move the selection to the next row
            selectNext();
            return;
        }
        else if ( key == KeyEvent.VK_DELETE )
        {
            onDelete();
            return;
        }
        else
        if ( Character.isLetterOrDigit( key ) == false )
            return;

        int size = listModel.getSize();
        // Search for a String that starts with what is pressed somewhere after last selected index
        if ( searchChar == key)
        {
            // same as last keystroke, so search for the next matching string after last position
            if (searchIndex < size - 1)
            {
                String next = listModel.getElementAt(searchIndex + 1).toString().toLowerCase();
                if (next.startsWith( key + "" ))
                {
                    searchIndex++;
                    ensureIndexIsVisible(searchIndex);
                    setSelectedIndex(searchIndex);
                    searchChar = key;
                }
                else
                {
                    // New keystroke, so start again
                    searchChar = '_';
                }
            }
            else
            {
                // No more rows to search, so start again
                searchChar = '_';
            }
        }
        else
        {
            // new char last stop at index until next keystroke.
            for (int i = 0; i < size; i++)
            {
                String str = listModel.getElementAt(i).toString().toLowerCase();
                if (str.startsWith( key + "" ))
                {
                    // Found a match, so remember it and select it
                    searchIndex = i;
                    ensureIndexIsVisible(searchIndex);
                    setSelectedIndex(searchIndex);
                    searchChar = key;
                    return;
                }
            }
        }
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public void keyReleased( KeyEvent e )
    {
        onKeyReleased();
    }
    
    public void onKeyReleased()
    {
    }
    
    public void onDelete()
    {
    }
    
    public void onEnter()
    {
    }
    
    /**
     * Always returns -1, which turns off JList's built-in prefix search so it cannot fight with
     * keyTyped.
     */
    public final int getNextMatch(String prefix, int startIndex, Position.Bias bias)
    {
        return -1;
    }
    
    /**
     * Moves the selection one row down after the last selected row. Nothing happens on the last
     * row.
     */
    private void selectNext()
    {
        int size = listModel.getSize();
        
        int current;
        if ( (current = getMaxSelectionIndex()) < (size-1) )
        {
            setSelectedIndex(current+1);
            ensureIndexIsVisible(current+1);
        }
    }
}
