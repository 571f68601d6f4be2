package dk.cyvatec.JavaTunes;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.Position;

/**
 *	This class extends the JList, to be able to catch keyboardevents for the "Delete"-key
 */
final class DeletableList extends JList implements KeyListener
{

	/**
	 *	Constructor
	 */
	public DeletableList(MessageReceiver parent, ListModel model)
	{
		super(model);
		addKeyListener(this);
	}

	/**
	 *	implemenatation of the keyListener interface, used to catch the characters typed onnto this list
	 */
	public final void keyTyped(KeyEvent ev)
	{
		char key = Character.toLowerCase(ev.getKeyChar());
		// The Delete key reaches keyTyped as the Delete character.
		if (key == KeyEvent.VK_DELETE)
		{
			deleteSelected();
		}
	}

	/**
	 *	This method is called whenever a key is pressed down
	 */
	public final void keyPressed(KeyEvent ev)
	{
	}

	/**
	 *	This METhod is called whenever a key is being released
	 */
	public final void keyReleased(KeyEvent ev)
	{
	}


	/**
	 *	This JList-method ii ovedrridden to prevent DeletableList from searchin for matches on typed chars since this
	 *	is interfearing with the "Delete" key handling
	 * @return -1 for no match in the list.
	 */
	public final int getNextMatch(String prefix, int startIndex, Position.Bias bias)
	{
		return -1;
	}

	/**
	 *	This method removes the selected items from the list
	 */
	public final void deleteSelected()
	{
		PlaylistModel model = (PlaylistModel) this.getModel();
		if (model.getSize() > 0)
		{
			int[] indexes = this.getSelectedIndices();
			// Remembers the lead selection so the cursor stays near the deletion; if it is past
			// the new end it moves back to the last item.
			int index = this.getSelectedIndex();
			if (indexes.length > 0)
			{
				model.removeIndices(indexes);
				if (index > model.getSize() - 1) index = model.getSize() - 1;
				if (index >= 0)
				{
					this.setSelectedIndex(index);
					this.ensureIndexIsVisible(index);
				}
			}
		}
		// An empty list has its selection cleared.
		if (model.getSize() == 0)
			this.clearSelection();
	}

}
