package dk.cyvatec.JavaTunes;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 *	This is a general PlaylistModel that is used by the albumPanel/track-list and the advanced playlist
 */
final class PlaylistModel implements ListModel
{
	ArrayList items = new ArrayList();
	ArrayList listeners = new ArrayList();

	/**
	 *	This is used to initialize the items in the model
	 */
	public final void setItems(ArrayList tracks)
	{
		int size = tracks.size();
		// The list is adopted, not copied, so later changes made by the caller show up in the
		// model.
		items = tracks;
		// A removal event is sent for the new size after the items were replaced, so each
		// listener clears its selection over them.
		fireIntervalRemoved(0, size);
	}

	/**
	 *	This method adds a listener to changes in the model
	 */
	public final void addListDataListener(ListDataListener l)
	{
		listeners.add(l);
	}

	/**
	 *	This method does nothing; it only satisfies the ListModel interface
	 */
	public final void removeListDataListener(ListDataListener l)
	{
	}

	/**
	 *	This method removed the item ast the specified index from the list
	 */
	public final void removeAt(int index)
	{
		removeIndices(new int[]
				{index});
	}

	/**
	 *	This method inserts an item in the list at the specified index
	 */
	public final void insertAt(int index, Object item)
	{
		items.add(index, item);
		this.fireItemAdded(index);
	}
	
	public final void addItem(Object item)
	{
		items.add(item);
		this.fireItemAdded(items.size() - 1);
	}

	private void fireItemAdded(int index)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			((ListDataListener) listeners.get(i)).intervalAdded(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index));
		}
	}

	public final void fireIntervalAdded(int index1, int index2)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			((ListDataListener) listeners.get(i)).intervalAdded(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index1, index2));
		}
	}

	private void fireIntervalRemoved(int index1, int index2)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			((ListDataListener) listeners.get(i)).intervalRemoved(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index1, index2));
		}
	}

	public final void removeIndices(int[] indexes)
	{
		// Removing from the end first keeps the earlier indices valid, but this holds only if the
		// indices are in ascending order, as getSelectedIndices returns them; an empty array
		// throws when the event is built.
		for (int i = indexes.length - 1; i != -1; i--)
		{
			items.remove(indexes[i]);
		}
		fireIntervalRemoved(indexes[0], indexes[indexes.length - 1]);
	}

	/**
	 *	This method return the item at the specified index
	 */
	public final Object getElementAt(int index)
	{
		return items.get(index);
	}

	/**
	 *	This method returns the amount of items in the playlist
	 */
	public final int getSize()
	{
		return items.size();
	}

}
