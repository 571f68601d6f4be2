/*
 * Modal dialog that runs a DuplicateFinder thread over the track registry and lists each reported
 * pair in a table. Selecting a row shows both tracks and enables a Play and a Delete button for
 * each side. Delete moves the file into Common.deletedFolder under an unused name, then removes
 * the track from the registry and the pair from the table. The finder reports through addResult
 * and onFinished, which pass their work to the event thread. Stop clears the finder's running
 * flag. A one-second Swing timer refreshes the elapsed time of the track started from the selected
 * pair.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Purpose: Find likely duplicate tracks and let the user choose which one to delete and not
 */
final class DuplicateDialog extends JDialogWithEscape implements ActionListener
{
    /**
     * Set by the Play buttons. It stays set when another row is selected, which is why
     * refreshPlayback compares it with the current pair.
     */
    Track selectedFile = null; // Selected file for playback
    /**
     * This is null whenever the action buttons are disabled. The play and delete handlers depend
     * on that, since the buttons cannot fire without a selection.
     */
    FilePair selectedPair = null;    // The filepair that is selected in the list
    /**
     * Tells refreshPlayback which of the two views receives time updates.
     */
    boolean useFirstFile = true;
    AudioPlayer player = AudioPlayer.getInstance();

    /**
     * Written and cleared on the event thread. Volatile makes the new reference visible to other
     * threads at once.
     */
    private volatile DuplicateFinder finder;

    // Timer
    private Timer timer;
    private ActionListener timerListener;
    
    JLabel statusLabel = new JLabel();
    JButton startButton = new JButton("Start");
    JButton exitButton = new JButton("Exit");

    JButton playFirstButton     = new JButton( "Play" );
    JButton deleteFirstButton   = new JButton( "Delete" );
    JButton playSecondButton    = new JButton( "Play" );
    JButton deleteSecondButton  = new JButton( "Delete" );
    
    TrackInfoPanel firstView = new TrackInfoPanel(true);
    TrackInfoPanel secondView = new TrackInfoPanel(true);

    /**
     * The model keeps this Vector itself, so it is the only list of pairs.
     */
    PairTableModel pairModel = new PairTableModel(new Vector());
    JTable pairTable = new JTable( pairModel );
    JScrollPane tableScroll = new JScrollPane( pairTable );
    
    public DuplicateDialog( Frame owner )
    {
        super(owner, true);

        DialogHelper.setFixedSize( playFirstButton, 80, 22 );
        DialogHelper.setFixedSize( deleteFirstButton, 80, 22 );

        DialogHelper.setFixedSize( playSecondButton, 80, 22 );
        DialogHelper.setFixedSize( deleteSecondButton, 80, 22 );

        DialogHelper.setFixedSize( startButton, 80, 22 );
        DialogHelper.setFixedSize( exitButton, 80, 22 );
    
        setSize( 700, 500 );    
        setTitle( "Finding duplicates..." );

        DialogHelper.initDialog( this );    // Center
        
        // Setup the player view timer
        
        timerListener = new ActionListener()
        {
            public final void actionPerformed(ActionEvent e) { refreshPlayback(); }
        };
        // Refreshes the elapsed time of the playing track once a second. The timer is started here
        // for the life of the dialog and stopped when it closes.
        timer = new Timer(1000, timerListener );
        timer.start();

        // No multi-selection
        pairTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        // gridBagConstraints settings can be shared!
        getContentPane().setLayout(new GridBagLayout());
        // Reusing one object works because GridBagLayout copies the constraints on each add.
        // Values set for earlier rows carry over, though: weightx stays 0.5 for the button rows
        // below.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;    // Fill 100%
        
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weighty = 0;
        getContentPane().add( statusLabel, gridBagConstraints );

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        // Only the table row gets vertical weight, so resizing the dialog grows just the table.
        gridBagConstraints.weighty = 1;
        gridBagConstraints.weightx = 1;
        getContentPane().add( tableScroll, gridBagConstraints );

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weighty = 0;
        // Equal weights split the width evenly between the two track views.
        gridBagConstraints.weightx = 0.5;
        getContentPane().add( firstView, gridBagConstraints );

        gridBagConstraints.gridx = 1;
        getContentPane().add( secondView, gridBagConstraints );

        JPanel firstButtonPanel = new JPanel();
        firstButtonPanel.add( playFirstButton );
        firstButtonPanel.add( deleteFirstButton );
        
        JPanel secondButtonPanel = new JPanel();
        secondButtonPanel.add( playSecondButton );
        secondButtonPanel.add( deleteSecondButton );
        
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weighty = 0;
        getContentPane().add( firstButtonPanel, gridBagConstraints );

        gridBagConstraints.gridx = 1;
        getContentPane().add( secondButtonPanel, gridBagConstraints );
        
        JPanel startButtonPanel = new JPanel();
        startButtonPanel.add( startButton );
        startButtonPanel.add( exitButton );

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weighty = 0;
        getContentPane().add( startButtonPanel, gridBagConstraints );
        
        // Add actionhandlers
        startButton.addActionListener(this);
        exitButton.addActionListener(this);
        
        playFirstButton.addActionListener(this);
        deleteFirstButton.addActionListener(this);
        playSecondButton.addActionListener(this);
        deleteSecondButton.addActionListener(this);

        // Disabling also clears selectedPair and selectedFile.
        setActionsEnabled( false );
        
        ListSelectionModel selectionModel = pairTable.getSelectionModel();
        selectionModel.addListSelectionListener(new ListSelectionListener() 
        {
            public final void valueChanged(ListSelectionEvent e) 
            {
                // Events that arrive while the selection is still changing are ignored, so each
                // click produces a single update.
                if (e.getValueIsAdjusting()) 
                    return;
                ListSelectionModel sm = (ListSelectionModel)e.getSource();
                
                // clearSelection, used after Start and Delete, fires an empty selection. That
                // event is skipped here.
                if (sm.isSelectionEmpty() == false) 
                {
                    // Single selection mode makes the minimum index the one selected row.
                    int selectedRow = sm.getMinSelectionIndex();
                    onRowSelected( selectedRow );
                }
            }
        });
    }
    
    private void refreshPlayback()
    {
        // Nothing has been played since the last selection reset.
        if ( selectedFile == null )
            return;
        
        player.storeElapsedTime();
        if ( useFirstFile )
        {
            // If the user selected another row after pressing Play, selectedFile no longer belongs
            // to the shown pair, and its time must not be written into the other pair's view.
            // Example: play the first track of row A, select row B; B's first track differs, so
            // the method returns.
            if ( selectedPair.first != selectedFile )
                return;
        }
        else
        {
            if ( selectedPair.second != selectedFile )
                return;
        }
        if ( useFirstFile )
            firstView.updateTime( selectedFile );
        else
            secondView.updateTime( selectedFile );
    }

    private void stopFinder()
    {
        // This only signals the thread. The finder sees the flag after its next full comparison,
        // and when it returns that way it does not call onFinished.
        if ( finder != null )
            finder.running = false;
        finder = null;
    }

    protected final void closeDialog()
    {
        stopFinder();
        // The timer runs from construction until this point, so it must be stopped here or it
        // keeps firing after dispose.
        timer.stop();
        this.dispose();
    }
    public final void actionPerformed( ActionEvent event )
    {
        if ( event.getSource() == exitButton )
            closeDialog();
        
        if ( event.getSource() == startButton )
        {
            // The button caption doubles as the scan state.
            if ( startButton.getText().equals( "Start" ) )
            {
                // Start the scanner!
                startButton.setText( "Stop" );
                
                pairTable.clearSelection();
                // clear fires no table event, so the repaint below is what makes the table draw
                // empty.
                pairModel.clear();
                
                repaint();
                
                setActionsEnabled( false );
                firstView.setTrack(null); 
                secondView.setTrack(null);
                startFinder();
            }
            else
            {
                // A stopped finder never calls onFinished, so the caption is reset here instead.
                startButton.setText( "Start" );
                stopFinder();
            }
            return;
        }

        if ( event.getSource() == playFirstButton )
        {
            // Play the first file
            useFirstFile = true;
            selectedFile = selectedPair.first;
            // When play fails, elapsed and the view are left untouched.
            if ( player.play( selectedFile ) == false )
            {
                JOptionPane.showMessageDialog( this, "File does not exists!");
                return;
            }
            // The time counts from zero only after play has succeeded.
            selectedFile.elapsed = 0;
            firstView.updateTime( selectedFile ); 
            return;
        }

        if ( event.getSource() == playSecondButton )
        {
            // Play the second file
            useFirstFile = false;
            selectedFile = selectedPair.second;
            if ( player.play( selectedFile ) == false )
            {
                JOptionPane.showMessageDialog( this, "File does not exists!");
                return;
            }
            selectedFile.elapsed = 0;
            secondView.updateTime( selectedFile );
            return;
        }
        
        if ( event.getSource() == deleteFirstButton )
        {
            // A false result means the user cancelled or the move failed. In either case the
            // selection and views are left unchanged.
            if ( moveToDeleted( selectedPair.first) == false )
                return;
            
            // After a successful delete the selected pair is gone from the model, so the
            // selection, buttons and views are reset together.
            pairTable.clearSelection();
            setActionsEnabled( false );
            firstView.setTrack(null); 
            secondView.setTrack(null);
            
            repaint();
            return;
        }

        if ( event.getSource() == deleteSecondButton )
        {
            if ( moveToDeleted( selectedPair.second) == false )
                return;
            
            pairTable.clearSelection();
            setActionsEnabled( false );
            firstView.setTrack(null); 
            secondView.setTrack(null);
            
            repaint();
            return;
        }
    }
    
    /**
     * Copies in 1 KB blocks and then deletes the source; a source that cannot be deleted takes
     * its copy away again and throws. The streams are not closed if the copy throws.
     */
    private static void moveFile( File src, File dest ) throws Exception
    {
        FileInputStream fis = new FileInputStream(src);
        FileOutputStream fos = new FileOutputStream(dest);
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = fis.read(buffer)) != -1)
        {
          fos.write(buffer, 0, len);
        }
        fis.close();
        fos.close();
        
        if ( src.delete() == false )
        {
            dest.delete();
            throw new Exception( "Cannot delete " + src );
        }
    }
    
    /**
     * Asks for confirmation, stops playback, picks a free file name in the deleted folder and
     * moves the file. Only on success does it remove the track from the registry and the selected
     * pair from the table. Other rows that list the same track stay in the table.
     */
    private boolean moveToDeleted( Track file )
    {
        // Make sure the user really wants to do this!
        int answer = JOptionPane.showConfirmDialog(
            this, 
            "File is not deleted but is moved to\n" + Common.deletedFolder + "\nContinue?", 
            Common.programName, 
            JOptionPane.YES_NO_OPTION);
        // Any answer other than Yes, including closing the prompt, counts as cancel.
        if ( answer != JOptionPane.YES_OPTION )
            return false;

        // Stop playback before moving
        player.stop();

        try
        {
            String name = new File( file.filePath ).getName();
            String extension = "";
            // Only a dot after the first character splits off an extension. Example: "song.mp3"
            // becomes name "song" and extension "mp3". A name with no dot gets an empty extension,
            // so its destination ends in a bare dot.
            int index = name.lastIndexOf( "." );
            if ( index > 0 )
            {
                extension = name.substring(index+1);
                name = name.substring(0,index);
            }
            
            // The result of mkdirs is ignored. If the folder cannot be created, the copy fails and
            // is reported by the catch below.
            new File(Common.deletedFolder).mkdirs();            
            int count = 0;
            File dest;
            do
            {
                // The folder string is joined directly to the name, so it must end with a
                // separator. Example: if "song.mp3" already exists there, the loop tries
                // "song(1).mp3", then "song(2).mp3", and so on.
                String filename = Common.deletedFolder + name;
                if ( count > 0 )
                    filename += "(" + count + ")"; // NextNewFilename
                filename += "." + extension;
                dest = new File( filename );
                count++;
            }
            while ( dest.exists() );
            
            moveFile( new File(file.filePath), dest );
        }
        catch ( Exception e )
        {
            JOptionPane.showMessageDialog(this, "Something went wrong \n\n" + e);
            return false;
        }
        
        // Remove the file!
        TrackRegistry.removeSong(file);
        // removePair fires no table event. The caller's repaint redraws the table.
        pairModel.removePair( selectedPair );
        return true;
    }
    
    /**
     * A null first track only updates the status text; the finder sends this as a progress report.
     * The method is called from the finder thread, so the table and label change on the event thread.
     */
    public final void addResult( final Track first, final Track second, final String status )
    {
        SwingUtilities.invokeLater( new Runnable()
        {
            public final void run()
            {
                if ( first != null )
                {
                    FilePair pair = new FilePair( first, second );
                    pairModel.addPair( pair );
                    pairTable.repaint();
                    repaint();
                }

                statusLabel.setText( status );
            }
        });
    }
    
    /**
     * The finder calls this from its own thread when a scan ends on its own or through an
     * exception. The label and caption are changed on the event thread.
     */
    public final void onFinished( final int count )
    {
        SwingUtilities.invokeLater( new Runnable()
        {
            public final void run()
            {
                statusLabel.setText( "Process ended. Duplicates found : "+count );
                startButton.setText( "Start" );
            }
        });
    }

    /**
     * A new thread object is made for every run, because a Thread cannot be started twice.
     */
    private void startFinder()
    {
        finder = new DuplicateFinder( this );
        finder.start();
    }

    /**
     * Disabling also drops the selection state, so the timer and the buttons cannot act on a pair
     * that was removed or cleared.
     */
    private void setActionsEnabled( boolean enabled )
    {
        playFirstButton.setEnabled( enabled );
        deleteFirstButton.setEnabled( enabled );
        playSecondButton.setEnabled( enabled );
        deleteSecondButton.setEnabled( enabled );
        
        if ( enabled == false )
        {
            selectedPair = null; 
            selectedFile = null;
        }
    }
    
    // Called when row is selected
    public final void onRowSelected( int index )
    {
        System.out.println( "index :" + index);
        
        if ( index >= 0 )
        {
        	// Row was selected
            selectedPair = pairModel.getPair( index );
            firstView.setTrack( selectedPair.first );
            secondView.setTrack( selectedPair.second );
            setActionsEnabled( true );
        }
    }
}
