/*
 * Dialog for choosing genres, shown as check boxes in a CheckBoxList and stored as the CSV setting
 * "ExceptGenres". The constructor builds a box per genre, pre-checked when the saved list holds
 * that genre, ignoring case. Save writes the checked labels back and closes, Select All toggles
 * every box, and Cancel closes without saving.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

public class FrameExcept extends JDialogWithEscape implements ActionListener {

	JButton saveButton = new JButton("Save");
	JButton selectAllButton = new JButton("Select All");
	JButton cancelButton = new JButton("Cancel");
	CheckBoxList genreList = new CheckBoxList();
	private boolean allSelected = true;
	JScrollPane scrollPane;
	public boolean reload = false;
	int width = 400;
	int height = 500;
	
	public FrameExcept(Frame owner, boolean modal, Object[] genres) {

		super ( owner , modal);
		// Creating Common runs its one-time static setup of paths and platform flags if that has
		// not run yet.
		new Common();
		this.getContentPane().setLayout( null);
		this.setSize( width, height);
		scrollPane = new JScrollPane( genreList);
		// Absolute layout derived from the 400x500 size: the list gets 360x380 at (20,20), and the
		// three 110-wide buttons sit at y 420.
		scrollPane.setBounds( 20, 20, width - 40, height - 120);
		saveButton.setBounds( 30, height - 80, 110, 22);
		selectAllButton.setBounds( 145, height - 80, 110, 22);
		cancelButton.setBounds( 260, height - 80, 110, 22);
		this.getContentPane().add( saveButton);
		this.getContentPane().add( selectAllButton);
		this.getContentPane().add( cancelButton);
		this.getContentPane().add( scrollPane);
		saveButton.addActionListener( this);
		cancelButton.addActionListener( this);
		selectAllButton.addActionListener( this);
		DialogHelper.initDialog( this);
		this.setTitle( "Playing Random - Exception List");
		this.setResizable( false);

		String savedGenres = Settings.getString("ExceptGenres");
		if( savedGenres == null)
			savedGenres = "";
		Vector checkBoxes = new Vector();
		String[] exceptGenres = CsvUtil.splitCsvLine( savedGenres);
		JCheckBox checkBox;
		boolean checked;
		// Index 0 of genres is skipped, so only genres[1] onward get boxes.
		for ( int x = 1; x < genres.length; x++) {
			checked = false;
			for ( int y = 0; y < exceptGenres.length; y++) {
				if( exceptGenres[ y].compareToIgnoreCase( (String) genres[ x]) == 0)
					checked = true;
			}
			checkBox = new JCheckBox( (String) genres[ x]);
			checkBox.setSelected( checked);
			checkBox.setMargin(new Insets( 50, 50, 50, 50));
			checkBoxes.add( checkBox);
		}
		genreList.setListData ( checkBoxes.toArray() );

	}

	/** Closes the dialog */
	protected void closeDialog() {
		dispose();
	}

	public void actionPerformed( ActionEvent e) {
		if( e.getSource() == saveButton) {
			JCheckBox checkBox;
			ListModel listModel = genreList.getModel(); 
			ArrayList selectedGenres = new ArrayList();
			for ( int x = 0; x < listModel.getSize(); x++) {
				checkBox = (JCheckBox) listModel.getElementAt( x);
				if( checkBox.isSelected())
					selectedGenres.add( checkBox.getText());
			}
			// Only checked labels are kept, so unchecking every box saves an empty list.
			Settings.setString("ExceptGenres", CsvUtil.joinCsvLine( selectedGenres.toArray()));
			this.closeDialog();
		} else if( e.getSource() == this.selectAllButton) {
			// allSelected holds the action of the next click. The first click checks every box and
			// relabels the button, then the flag flips so the following click clears them.
			if( allSelected)
				selectAllButton.setText( "Deselect All");
			else
				selectAllButton.setText( "Select All");
			JCheckBox checkBox;
			ListModel listModel = genreList.getModel(); 
			for ( int x = 0; x < listModel.getSize(); x++) {
				checkBox = (JCheckBox) listModel.getElementAt( x);
				checkBox.setSelected( allSelected);
			}
			allSelected = !allSelected;
			genreList.repaint();
		} else if( e.getSource() == this.cancelButton) {
			this.closeDialog();
		}
	}

}
