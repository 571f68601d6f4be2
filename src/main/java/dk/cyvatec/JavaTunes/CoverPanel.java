/*
 * Shows a track's cover image, scaled to fit inside a 10-pixel margin. showFile records a new
 * track and asks it for its first cover path. A mouse click calls refresh, which asks the same
 * track for a further path. A file path found this way wins over an embedded image. Each load
 * starts an AlbumArtLoader thread that is handed this panel. setCover stores the image, repaints
 * the owner and drops the loader reference, and paintComponent draws whatever image is stored.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** Description: Panel that shows the cover of the current track
 */

final class CoverPanel extends JPanel
{
    /**
     * Path of the last cover file sent to a loader. A request for the same path reuses the stored
     * image instead of starting a new thread.
     */
    String currentPath = "";
    Image cover = null;
    /**
     * When false, paintComponent draws nothing, even if cover still holds an older image.
     */
    boolean hasCover;
    AlbumArtLoader loader;
    /**
     * Repaints go to this component rather than to the panel itself, and it is also the image
     * observer when the cover size is read.
     */
    public Component owner;
    Track currentTrack;
    
    public CoverPanel( Component parent )
    {
        owner = parent;
        setBorder(BorderFactory.createLineBorder(new Color(180,180,180)));
        // These are only the sizes reported to the layout manager. paintComponent scales the image
        // to whatever size the panel actually gets.
        setMinimumSize( new Dimension( 10, 1000 ) );
        setPreferredSize( new Dimension( 10, 1000 ) );
        
        addMouseListener(new MouseAdapter() 
        {
            public void mousePressed(MouseEvent e)
            {
            } 
            public void mouseClicked(MouseEvent e) 
            { 
                // Each click asks the current track for its cover again, with first set to false.
                refresh();
            } 
        });
    }

    public final void refresh()
    {
        if ( currentTrack == null )
            return;
        loadCover( currentTrack, false );
    }
    
    public final void showFile(Track track)
    {
        // Ignoring the track that is already shown keeps repeated calls from going back to its
        // first cover.
        if ( track == null || track == currentTrack )
            return;
        
        currentTrack = track;
        loadCover( track, true );
    }
    
    private void loadCover( Track track, boolean first )
    {
        String path;
        if ( (path=track.nextCover( first )) != null )
        {
            hasCover = true;
            // The path has not changed, so the stored image is shown again and no loader thread is
            // started.
            if ( path.equals(currentPath) )
            {
                setCover(cover);
                return;
            } 
            currentPath = path;
            // Every load creates its own thread. The previous loader reference is overwritten, and
            // that thread is not stopped.
            loader = new AlbumArtLoader( this );
            loader.setPriority( Thread.MIN_PRIORITY ); // Low prio thread..
            loader.path = path;
            DebugLog.log( "Loading: " + path );
            loader.start();    // Kick it!
            return;
        }
        if ( track.hasEmbeddedImage )
        {
            hasCover = true;
            loader = new AlbumArtLoader( this );
            loader.setPriority( Thread.MIN_PRIORITY ); // Low prio thread..
            loader.path = track.filePath; // Embedded path == file path
            DebugLog.log( "Loading embedded: " + track.filePath );
            loader.start();    // Kick it!
            // Clearing the path means the next file-based cover can never match it, so that cover
            // is always loaded again.
            currentPath = null;
            return;
        }
        DebugLog.log( "No Cover..." );
        // The old image stays in cover, but with hasCover false the repaint leaves the panel
        // blank.
        hasCover = false;
        owner.repaint();    // Remove the image
        DebugLog.log( "1" );
    }

    public final void setCover(Image cover)
    {
        this.cover = cover;
        owner.repaint();
        // The loader reference is dropped once an image has been stored.
        loader = null;
    }
        
    public final void paintComponent(Graphics g)
    {
        if ( hasCover == false || cover == null )
            return;
        
        double multiplier;
        int newW = 0, newH = 0;
        // 10 pixels are reserved on each side. The image is drawn at (10,10).
        int availableWidth  = getWidth() - 20;
        int availableHeight = getHeight() - 20;

        // Example: a 300x300 image in a 200x400 panel gives 180x380 available and w = h = 320. The
        // width check scales by 180/320 = 0.5625, giving 180x180. The height check then does
        // nothing, because 180 <= 380.
        int w = 20 + cover.getWidth(owner);
        int h = 20 + cover.getHeight(owner);

        if ( w > availableWidth)
        {
            // Both dimensions are scaled by the same factor, so the aspect ratio is kept. The
            // height is checked again afterwards against the already reduced size.
            multiplier = ((double)availableWidth)/w; 
            newW = (int)(multiplier*w); 
            newH = (int)(multiplier*h);
            w = newW;
            h = newH;
        }

        if ( h > availableHeight) 
        {
            multiplier = ((double)availableHeight)/h; 
            newW = (int)(multiplier*w); 
            newH = (int)(multiplier*h);
            w = newW;
            h = newH;
        }
        g.drawImage( cover, 10, 10, w, h, null );
    }
}
