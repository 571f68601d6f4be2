/*
 * A JList whose elements must be JCheckBox objects. The renderer paints each element as itself,
 * and a mouse press flips the check state of the box under the pointer. The list's own selection
 * only drives the colours and the highlight border. Single selection mode keeps at most one row
 * highlighted, while any number of boxes can be checked.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class CheckBoxList extends JList {
	protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	public CheckBoxList() {
		super();
		setCellRenderer(new ListCellRenderer() {
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// The element itself is returned as the cell component, so a model holding
				// anything other than a JCheckBox fails here with ClassCastException.
				JCheckBox checkbox = (JCheckBox) value;
				checkbox.setBackground(isSelected ? getSelectionBackground()
						: getBackground());
				checkbox.setForeground(isSelected ? getSelectionForeground()
						: getForeground());
				checkbox.setEnabled(isEnabled());
				checkbox.setFont(getFont());
				checkbox.setFocusPainted(false);
				checkbox.setBorderPainted(true);
				checkbox.setBorder(isSelected ? UIManager
						.getBorder("List.focusCellHighlightBorder")
						: noFocusBorder);
				return checkbox;
			}
		});
		addMouseListener(new MouseAdapter() {
			public final void mousePressed(MouseEvent e) {
				int index = locationToIndex(e.getPoint());
				if (index != -1) {
					JCheckBox checkbox = (JCheckBox) getModel()
							.getElementAt(index);
					checkbox.setSelected(!checkbox.isSelected());
					repaint();
				}
			}
		});
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public Insets getInsets() {
		return new Insets(5, 5, 5, 5);
	}
}
