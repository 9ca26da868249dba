package app.injector.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

import app.ui.TestPlan;

// Click on the header of the check column: checks all test plans, or unchecks them when all are checked.
final class HeaderCheckBoxMouseHandler extends MouseAdapter {

	private final FrMainInjector.HeaderCheckBoxRenderer renderer;

	HeaderCheckBoxMouseHandler(FrMainInjector.HeaderCheckBoxRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		JTable table = ((JTableHeader) e.getSource()).getTable();
		int column = table.columnAtPoint(e.getPoint());
		if (column < 0 || table.convertColumnIndexToModel(column) != 0 || !table.isCellEditable(0, column)) {
			return;
		}
		boolean selected = !renderer.isSelected() || renderer.getModel().isPressed();
		for (TestPlan plan : TestPlan.data) {
			plan.setSelected(selected);
		}
		((AbstractTableModel) table.getModel()).fireTableDataChanged();
		table.getTableHeader().repaint();
	}

}
