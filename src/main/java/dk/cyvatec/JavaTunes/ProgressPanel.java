/*
 * Draws a list cell for either a track or a playlist item, using fields inherited from the base
 * renderer. A track row shows a microphone icon for karaoke tracks and a note icon otherwise, then
 * artist, album and title. A playlist row shows a CD icon, artist, album, and dots marking track
 * positions. Columns start at 0, 30 and 60 percent of the width.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

final class ProgressPanel extends BaseCellRenderer
{
    public final void paint(Graphics g )
    {
        Dimension d = getSize();
        int baseline = d.height - 3; // Bottom of component
        
        paintBackground(g);

        g.setColor( foreground );
        if ( track != null )
        {
            int w1 = (int)(width*0.3);
            int w2 = (int)(width*0.6);
            if ( this.track.karaoke )
                g.drawImage( Icons.micImage, 0, 0, null );
            else
                g.drawImage( Icons.nodeImage, 0, 0, null );
            // The artist column starts at x=20, after the icon, so it gets w1-20. Example: with
            // width 500, w1=150 and w2=300, so artist gets 130 px at x=20, album 150 px at x=150
            // and title 200 px at x=300.
            g.drawString( truncateText(track.artist,w1-20, g ), 20, baseline );
            g.drawString( truncateText(track.album,w2-w1, g ), w1, baseline );
            g.drawString( truncateText(track.title,width-w2, g ), w2, baseline );
            return;
        }
        int w1 = (int)(width*0.3);
        int w2 = (int)(width*0.6);
        g.drawImage( Icons.cdImage, 0, 0, null );
        g.drawString( truncateText(playlistItem.artist,w1-20, g ), 20, baseline );
        g.drawString( truncateText(playlistItem.album,w2-w1, g ), w1, baseline );
        // A current index of -1 means no dots are drawn.
        if ( playlistItem.currentIndex != -1 )
            drawDots( g, w2, playlistItem.trackCount, playlistItem.currentIndex );
    }
    
    // Progress dots
    private static void drawDots( Graphics g, int xoffset, int size, int current )
    {
        // Draws up to 30 outlined squares, in three rows of ten, spaced 5 px apart. The current
        // position is black and the others are grey. Drawing stops at size, so positions past 30
        // get no dot. Example: size 12, current 11 gives a full first row and two dots in the
        // second, the second of them black.
        for ( int i = 0; i < 3; i++ )
        {
            for ( int j = 0; j < 10; j++ )
            {
                if ( j+(i*10) > size-1 )
                    return;
                
                if ( j+(i*10) == current )
                    g.setColor(new Color(0,0,0));
                else
                    g.setColor(new Color(180,180,180));
                g.drawRect( xoffset+5*j, 2+i*5, 3, 3 );
            }
        }
    }
}
