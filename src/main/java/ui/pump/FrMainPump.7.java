package ui.pump;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;
import app.ui.SwingHelper;

public class FrMainPump extends JFrame {

	boolean engineControl = false;

	private JButton runButton;

	private JComboBox comboBox;

	/** TableModel of pump test window */
	final class PumpTableModel extends AbstractTableModel {

		private PumpTableModel() {
			super();
		}

		@Override
		public final int getRowCount() {

			return PumpTest.data.size();
		}

		@Override
		public final int getColumnCount() {

			return 13;
		}

		@Override
		public final boolean isCellEditable(int row, int column) {

			if (column <= 10 && runButton.isEnabled())
				return true;
			else
				return false;
		}

		@Override
		public final String getColumnName(int column) {

			if (column == 0) {
				return "<html>" + "<center><b>#" + "<br>&nbsp;" + "</html>";
			} else if (column == 1) {
				return "<html>" + "<center><b>№" + "<br>&nbsp;" + "</html>";
			} else if (column == 2) {
				return "<html>" + "<center><b>Тест" + "<br>&nbsp;" + "</html>";
			} else if (column == 3) {
				return "<html>" + "<center><b>Обороты" + "<br>(rpm)&nbsp;"
						+ "</html>";
			} else if (column == 4) {
				return "<html>" + "<center><b>Дав" + "<br>ление" + "<br>(bar)&nbsp;"
						+ "</html>";
			} else if (column == 5) {
				return "<html>" + "<center><b>DMV 1" + "<br>%&nbsp;" + "</html>";
			} else if (column == 6) {
				return "<html>" + "<center><b>DMV 2" + "<br>%&nbsp;" + "</html>";
			} else if (column == 7) {
				return "<html>" + "<center><b>∑Q" + "<br>Рейл" + "<br>(l/h)&nbsp;"
						+ "</html>";
			} else if (column == 8) {
				return "<html>" + "<center><b>∑Q" + "<br>Рейл" + "<br>(допуск)&nbsp;"
						+ "</html>";
			} else if (column == 9) {
				return "<html>" + "<center><b>∑Q" + "<br>Насос" + "<br>(l/h)&nbsp;"
						+ "</html>";
			} else if (column == 10) {
				return "<html>" + "<center><b>∑Q" + "<br>Насос" + "<br>(допуск)&nbsp;"
						+ "</html>";
			} else if (column == 11) {
				return "<html>" + "<center><b>Обратка" + "<br>рэйла&nbsp;" + "</html>";
			} else if (column == 12) {
				return "<html>" + "<center><b>Обратка" + "<br>насоса&nbsp;" + "</html>";
			} else {
				return "X";
			}
		}

		@Override
		public final Class<?> getColumnClass(int column) {

			if (column == 0)
				return Boolean.class;
			else if (column == 1)
				return Integer.class;
			else if (column == 2)
				return String.class;
			else if (column == 3)
				return Integer.class;
			else if (column == 4)
				return Integer.class;
			else if (column == 5)
				return Integer.class;
			else if (column == 6)
				return Integer.class;
			else if (column == 7)
				return Double.class;
			else if (column == 8)
				return Double.class;
			else if (column == 9)
				return Double.class;
			else if (column == 10)
				return Double.class;
			else if (column == 11)
				return Double.class;
			else if (column == 12)
				return Double.class;
			else
				return Object.class;
		}

		@Override
		public final void setValueAt(Object value, int row, int column) {

			if (column > 0 && column <= 10)
				((PumpTest) PumpTest.data.get(row)).setExistsChanges(true);

			if (column == 0)
				((PumpTest) PumpTest.data.get(row)).setSelected((Boolean) value);
			else if (column == 1)
				((PumpTest) PumpTest.data.get(row))
						.setItem(value != null && !value.toString().isEmpty()
								? Integer.valueOf(Integer.parseInt(value.toString()))
								: null);
			else if (column == 2)
				((PumpTest) PumpTest.data.get(row)).setName((String) value);
			else if (column == 3) {
				((PumpTest) PumpTest.data.get(row)).setSpeed(
						value != null && !value.toString().isEmpty() ? Double.valueOf(SwingHelper.roundTo(
								Double.parseDouble(value.toString().replaceAll(",", ".")), 0))
								: null);
				((PumpTest) PumpTest.data.get(row)).setResult1(null);
				((PumpTest) PumpTest.data.get(row)).setResult2(null);
			} else if (column == 4) {
				((PumpTest) PumpTest.data.get(row)).setPressure(
						value != null && !value.toString().isEmpty() ? Double.valueOf(SwingHelper.roundTo(
								Double.parseDouble(value.toString().replaceAll(",", ".")), 0))
								: null);
				((PumpTest) PumpTest.data.get(row)).setResult1(null);
				((PumpTest) PumpTest.data.get(row)).setResult2(null);
			} else if (column == 5) {
				((PumpTest) PumpTest.data.get(row)).setDmv1(
						value != null && !value.toString().isEmpty()
								? Double.valueOf(Double.parseDouble(value.toString().replaceAll(",", ".")))
								: null);
				((PumpTest) PumpTest.data.get(row)).setResult1(null);
				((PumpTest) PumpTest.data.get(row)).setResult2(null);
			} else if (column == 6) {
				((PumpTest) PumpTest.data.get(row)).setDmv2(
						value != null && !value.toString().isEmpty()
								? Double.valueOf(Double.parseDouble(value.toString().replaceAll(",", ".")))
								: null);
				((PumpTest) PumpTest.data.get(row)).setResult1(null);
				((PumpTest) PumpTest.data.get(row)).setResult2(null);
			} else if (column == 7) {
				((PumpTest) PumpTest.data.get(row)).setQuantRail(value != null && !value.toString().isEmpty()
						? Double.valueOf(SwingHelper
								.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 0))
						: null);
				((PumpTest) PumpTest.data.get(row)).setResult1(null);
				((PumpTest) PumpTest.data.get(row)).setResult2(null);
			} else if (column == 8) {
				((PumpTest) PumpTest.data.get(row)).setQuantRailVar(value != null && !value.toString().isEmpty()
						? Double.valueOf(SwingHelper
								.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 0))
						: null);
				((PumpTest) PumpTest.data.get(row)).setResult1(null);
				((PumpTest) PumpTest.data.get(row)).setResult2(null);
			} else if (column == 9) {
				((PumpTest) PumpTest.data.get(row))
						.setQuantPump(value != null && !value.toString().isEmpty()
								&& !value.toString().isEmpty() ? Double.valueOf(SwingHelper.roundTo(
								Double.parseDouble(value.toString().replaceAll(",", ".")), 0))
								: null);
				((PumpTest) PumpTest.data.get(row)).setResult1(null);
				((PumpTest) PumpTest.data.get(row)).setResult2(null);
			} else if (column == 10) {
				((PumpTest) PumpTest.data.get(row)).setQuantPumpVar(value != null && !value.toString().isEmpty()
						? Double.valueOf(SwingHelper
								.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 0))
						: null);
				((PumpTest) PumpTest.data.get(row)).setResult1(null);
				((PumpTest) PumpTest.data.get(row)).setResult2(null);
			} else if (column == 11) {
				((PumpTest) PumpTest.data.get(row)).setResult1(value != null && !value.toString().isEmpty()
						? Double.valueOf(SwingHelper
								.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 1))
						: null);
			} else if (column == 12) {
				((PumpTest) PumpTest.data.get(row)).setResult2(value != null && !value.toString().isEmpty()
						? Double.valueOf(SwingHelper
								.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 1))
						: null);
			}
		}

		@Override
		public final Object getValueAt(int row, int column) {

			if (row < 0) {
				return null;
			} else if (column == 0) {
				return ((PumpTest) PumpTest.data.get(row)).isSelected();
			} else if (column == 1) {
				return ((PumpTest) PumpTest.data.get(row)).getItem();
			} else if (column == 2) {
				return ((PumpTest) PumpTest.data.get(row)).getName();
			} else if (column == 3) {
				return ((PumpTest) PumpTest.data.get(row)).getSpeed() != null
						&& ((PumpTest) PumpTest.data.get(row)).getSpeed().doubleValue() != 0
								? (Object) ((PumpTest) PumpTest.data.get(row)).getSpeed().intValue()
								: null;
			} else if (column == 4) {
				return ((PumpTest) PumpTest.data.get(row)).getPressure() != null
						&& ((PumpTest) PumpTest.data.get(row)).getPressure().doubleValue() != 0
								? (Object) ((PumpTest) PumpTest.data.get(row)).getPressure().intValue()
								: null;
			} else if (column == 5) {
				return ((PumpTest) PumpTest.data.get(row)).getDmv1() != null
						&& ((PumpTest) PumpTest.data.get(row)).getDmv1().doubleValue() != 0
								? (Object) ((PumpTest) PumpTest.data.get(row)).getDmv1().intValue()
								: null;
			} else if (column == 6) {
				return ((PumpTest) PumpTest.data.get(row)).getDmv2() != null
						&& ((PumpTest) PumpTest.data.get(row)).getDmv2().doubleValue() != 0
								? (Object) ((PumpTest) PumpTest.data.get(row)).getDmv2().intValue()
								: null;
			} else if (column == 7) {
				return ((PumpTest) PumpTest.data.get(row)).getQuantRail() != null
						&& ((PumpTest) PumpTest.data.get(row)).getQuantRail().doubleValue() != 0
								? (Object) ((PumpTest) PumpTest.data.get(row)).getQuantRail().intValue()
								: null;
			} else if (column == 8) {
				return ((PumpTest) PumpTest.data.get(row)).getQuantRailVar() != null
						&& ((PumpTest) PumpTest.data.get(row)).getQuantRailVar().doubleValue() != 0
								? (Object) ((PumpTest) PumpTest.data.get(row)).getQuantRailVar().intValue()
								: null;
			} else if (column == 9) {
				return ((PumpTest) PumpTest.data.get(row)).getQuantPump() != null
						&& ((PumpTest) PumpTest.data.get(row)).getQuantPump().doubleValue() != 0
								? (Object) ((PumpTest) PumpTest.data.get(row)).getQuantPump().intValue()
								: null;
			} else if (column == 10) {
				return ((PumpTest) PumpTest.data.get(row)).getQuantPumpVar() != null
						&& ((PumpTest) PumpTest.data.get(row)).getQuantPumpVar().doubleValue() != 0
								? (Object) ((PumpTest) PumpTest.data.get(row)).getQuantPumpVar().intValue()
								: null;
			} else if (column == 11) {
				return ((PumpTest) PumpTest.data.get(row)).getResult1();
			} else if (column == 12) {
				return ((PumpTest) PumpTest.data.get(row)).getResult2();
			} else {
				return null;
			}
		}

		@Override
		public final void fireTableDataChanged() {

			super.fireTableDataChanged();
		}
	}
}
