/*
 * Shows scan statistics as label and value rows in a two-column grid, with blank rows separating
 * the groups. setStatistics replaces every value except the deleted count, which only setDeleted
 * changes, and both methods repaint. Values arrive as strings and are shown as given, except files
 * per second, which is cut to five characters.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class StatsPanel extends JPanel
{
    JLabel oggVorbisLabel = new JLabel( "Ogg Vorbis" );
    JLabel mp3Id3v1Label = new JLabel( "MP3 Id3v1" );
    JLabel mp3Id3v23Label = new JLabel( "MP3 Id3v23" );
    JLabel mp3Id3v24Label = new JLabel( "MP3 Id3v24" );
    JLabel karaokeLabel = new JLabel( "Karaoke" );
    JLabel unknownLabel = new JLabel( "Unknown" );
    JLabel totalLabel = new JLabel( "Total" );
    JLabel newLabel = new JLabel( "New" );
    JLabel updatedLabel = new JLabel( "Updated" );
    JLabel deletedLabel = new JLabel( "Deleted" );
    JLabel folderLabel = new JLabel( "Folder" );
    JLabel filesPerSecondLabel = new JLabel( "Files/second" );
    JLabel embeddedImageLabel = new JLabel( "Embedded Image" );

    /**
     * Values are right-aligned so numbers line up in the second column.
     */
    JLabel oggVorbisValue = new JLabel( "0", JLabel.RIGHT );
    JLabel mp3Id3v1Value = new JLabel( "0", JLabel.RIGHT );
    JLabel mp3Id3v23Value = new JLabel( "0", JLabel.RIGHT );
    JLabel mp3Id3v24Value = new JLabel( "0", JLabel.RIGHT );
    JLabel karaokeValue = new JLabel( "0", JLabel.RIGHT );
    JLabel unknownValue = new JLabel( "0", JLabel.RIGHT );
    JLabel totalValue = new JLabel( "0", JLabel.RIGHT );
    JLabel newValue = new JLabel( "0", JLabel.RIGHT );
    JLabel updatedValue = new JLabel( "0", JLabel.RIGHT );
    JLabel deletedValue = new JLabel( "0", JLabel.RIGHT );
    JLabel folderValue = new JLabel( "0", JLabel.RIGHT );
    /**
     * Unlike the other values, this one starts empty rather than "0".
     */
    JLabel filesPerSecondValue = new JLabel( "", JLabel.RIGHT );
    JLabel embeddedImageValue = new JLabel( "0", JLabel.RIGHT );
    
    public StatsPanel()
    {
        setBorder(BorderFactory.createLineBorder(new Color(180, 180, 180)));

        // Zero rows lets the grid add a row for every two components, so the order of the adds
        // below is the order on screen.
        setLayout( new GridLayout( 0, 2 ) );
        
        add( oggVorbisLabel );
        add( oggVorbisValue );

        add( mp3Id3v1Label );
        add( mp3Id3v1Value );
        
        add( mp3Id3v23Label );
        add( mp3Id3v23Value );

        add( mp3Id3v24Label );
        add( mp3Id3v24Value );

        add( karaokeLabel );
        add( karaokeValue );

        add( unknownLabel );
        add( unknownValue );
        
        // An empty pair of labels makes a blank spacer row.
        add( new JLabel() );
        add( new JLabel() );

        add( totalLabel );
        add( totalValue );
        
        add( newLabel );
        add( newValue );

        add( updatedLabel );
        add( updatedValue );
        
        add( deletedLabel );
        add( deletedValue );
        
        add( embeddedImageLabel );
        add( embeddedImageValue );
        
        add( new JLabel() );
        add( new JLabel() );
        
        add( folderLabel );
        add( folderValue );
        
        add( filesPerSecondLabel );
        add( filesPerSecondValue );
        
        // The minimum is pinned to the preferred size, so the layout cannot shrink the panel below
        // what all rows need.
        setMinimumSize(getPreferredSize() );
    }
    
    /**
     * This replaces the insets the border would supply, giving a 10-pixel margin inside the line
     * on each side.
     */
    public final Insets getInsets() { return new Insets(10,10,10,10); }

    public final void setDeleted( String value )
    {
        deletedValue.setText( value );
        repaint();
    }
    
    public final void setStatistics( 
        String mp3Id3v1,
        String mp3Id3v23,
        String mp3Id3v24,
        String oggVorbis,
        String unknown,
        String folders,
        String added,
        String updated,
        String embeddedImages,
        String total,
        String fileSec,
        String karaoke
        )
    {
        // Example: "123.456789" is shown as "123.4".
        if ( fileSec.length() > 5 )
            fileSec = fileSec.substring( 0, 5 );
        
        oggVorbisValue.setText( oggVorbis );
        mp3Id3v1Value.setText( mp3Id3v1 );
        mp3Id3v23Value.setText( mp3Id3v23 );
        mp3Id3v24Value.setText( mp3Id3v24 );
        karaokeValue.setText( karaoke );
        unknownValue.setText( unknown );
        totalValue.setText( total );
        newValue.setText( added );
        updatedValue.setText( updated );
        // deletedValue changes only through setDeleted.
        folderValue.setText( folders );
        filesPerSecondValue.setText( fileSec );
        embeddedImageValue.setText( embeddedImages );
        
        repaint();
    }
}
