/*
 * Extends a list selection while the left button is dragged: the press point is kept from
 * mousePressed until mouseReleased, and each drag event selects from the pressed row to the row
 * under the pointer and scrolls that row into view.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

final class DragSelectionHandler extends MouseInputAdapter {
	Point pressPoint = null;

	public final void mousePressed(MouseEvent evt) {
		this.pressPoint = evt.getPoint();
	}

	public final void mouseReleased(MouseEvent evt) {
		this.pressPoint = null;
	}

	public final void mouseDragged(MouseEvent evt) {
		JList list = (JList) evt.getSource();

		if (this.pressPoint != null) {
			// Consumed events, other buttons and drags with Shift held are ignored here.
			if(!evt.isConsumed() && SwingUtilities.isLeftMouseButton(evt) && !evt.isShiftDown()) {
				int row = list.locationToIndex(evt.getPoint());
				if (row != -1) {
					int press = list.locationToIndex(this.pressPoint);
					// Nothing changes while the pointer is still over the pressed row.
					if (row != press) {
						Rectangle r = list.getCellBounds(row, row);
						if (r != null) {
							list.scrollRectToVisible(r);
							int anchor = press;
							// With Control held, whether the pressed row is selected decides if
							// the dragged range is added to or removed from the existing
							// selection.
							if (evt.isControlDown()) {
								if (list.isSelectedIndex(anchor)) {
	//								if previous element was selected, deselect and add selection
									list.removeSelectionInterval(anchor, press);
									list.addSelectionInterval(anchor, row);
								}
								else {
	//								otherwise select the pressed element and deselect the dragged range
									list.addSelectionInterval(anchor, press);
									list.removeSelectionInterval(anchor, row);
								}
							}
							else {
								list.setSelectionInterval(press, row);
							}
						}
					}
				}
			}
		}
	}
}
