package ui.pump;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;
import app.ui.SwingHelper;

public class FrMainPump extends JFrame {
    private int selectedIndex = -1;
    private JButton runButton;
    private JComboBox comboBox;

    final class PumpTableModel2 extends AbstractTableModel {

        private PumpTableModel2() {
        }

        @Override
        public final int getRowCount() {
            return PumpTest.data.size();
        }

        @Override
        public final int getColumnCount() {
            return 14;
        }

        @Override
        public final boolean isCellEditable(int row, int column) {
            if (column < 12 && column != 5 && runButton.isEnabled()) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public final String getColumnName(int column) {
            if (column == 0)
                return "<html><center><b>#<br>&nbsp;</html>";
            else if (column == 1)
                return "<html><center><b>№<br>&nbsp;</html>";
            else if (column == 2)
                return "<html><center><b>Тест<br>&nbsp;</html>";
            else if (column == 3)
                return "<html><center><b>Обороты<br>(rpm)&nbsp;</html>";
            else if (column == 4)
                return "<html><center><b>Дав<br>ление<br>(bar)&nbsp;</html>";
            else if (column == 5)
                return "<html><center><b>Клапан&nbsp;</html>";
            else if (column == 6)
                return "<html><center><b>Угол<br>(°\u221f)&nbsp;</html>";
            else if (column == 7)
                return "<html><center><b>Время<br>(ms)&nbsp;</html>";
            else if (column == 8)
                return "<html><center><b>∑Q<br>Рейл<br>(l/h)&nbsp;</html>";
            else if (column == 9)
                return "<html><center><b>∑Q<br>Рейл<br>(допуск)&nbsp;</html>";
            else if (column == 10)
                return "<html><center><b>∑Q<br>Насос<br>(l/h)&nbsp;</html>";
            else if (column == 11)
                return "<html><center><b>∑Q<br>Насос<br>(допуск)&nbsp;</html>";
            else if (column == 12)
                return "<html><center><b>Обратка<br>рэйла&nbsp;</html>";
            else if (column == 13)
                return "<html><center><b>Обратка<br>насоса&nbsp;</html>";
            return "X";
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
                return String.class;
            else if (column == 6)
                return Integer.class;
            else if (column == 7)
                return Integer.class;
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
            else if (column == 13)
                return Double.class;
            return super.getColumnClass(column);
        }

        @Override
        public final void setValueAt(Object aValue, int row, int column) {
            if (column > 0 && column <= 12)
                PumpTest.data.get(row).setExistsChanges(true);
            if (column == 0)
                PumpTest.data.get(row).setSelected((Boolean) aValue);
            else if (column == 1)
                PumpTest.data.get(row).setItem(aValue == null || aValue.toString().isEmpty() ? null : Integer.parseInt(aValue.toString()));
            else if (column == 2)
                PumpTest.data.get(row).setName((String) aValue);
            else if (column == 3) {
                PumpTest.data.get(row).setSpeed(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
                if (PumpTest.data.get(row).getSpeed() != null && PumpTest.data.get(row).getSpeed() > 0 &&
                        PumpTest.data.get(row).getAngle1() != null && PumpTest.data.get(row).getAngle1() > 0)
                    PumpTest.data.get(row).setAngle2((int) (PumpTest.data.get(row).getAngle1() * (60d / PumpTest.data.get(row).getSpeed() * 1000000 / 360d)));
                else PumpTest.data.get(row).setAngle2(null);
                fireTableCellUpdated(row, 7);
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 4) {
                PumpTest.data.get(row).setPressure(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 5) {
                PumpTest.data.get(row).setValveNo(aValue == null || aValue.toString().isEmpty() ? null : Integer.parseInt(aValue.toString().replaceAll(",", ".")));
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 6) {
                PumpTest.data.get(row).setAngle1(aValue == null || aValue.toString().isEmpty() ? null : Integer.parseInt(aValue.toString().replaceAll(",", ".")));
                if (aValue != null && !aValue.toString().isEmpty()) {
                    if (PumpTest.data.get(row).getSpeed() != null && PumpTest.data.get(row).getSpeed() > 0 &&
                            PumpTest.data.get(row).getAngle1() != null && PumpTest.data.get(row).getAngle1() > 0)
                        PumpTest.data.get(row).setAngle2((int) (PumpTest.data.get(row).getAngle1() * (60d / PumpTest.data.get(row).getSpeed() * 1000000 / 360d)));
                    else PumpTest.data.get(row).setAngle2(null);
                    fireTableCellUpdated(row, 7);
                }
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 7) {
                PumpTest.data.get(row).setAngle2(aValue == null || aValue.toString().isEmpty() ? null : Integer.parseInt(aValue.toString().replaceAll(",", ".")));
                if (aValue != null && !aValue.toString().isEmpty()) {
                    if (PumpTest.data.get(row).getSpeed() != null && PumpTest.data.get(row).getSpeed() > 0 &&
                            PumpTest.data.get(row).getAngle2() != null && PumpTest.data.get(row).getAngle2() > 0)
                        PumpTest.data.get(row).setAngle1((int) (PumpTest.data.get(row).getAngle2() / (60d / PumpTest.data.get(row).getSpeed() * 1000000 / 360d)));
                    else PumpTest.data.get(row).setAngle1(null);
                    fireTableCellUpdated(row, 6);
                }
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 8) {
                PumpTest.data.get(row).setQuantRail(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 9) {
                PumpTest.data.get(row).setQuantRailVar(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 10) {
                PumpTest.data.get(row).setQuantPump((aValue == null || aValue.toString().isEmpty() || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0)));
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 11) {
                PumpTest.data.get(row).setQuantPumpVar(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 12) {
                PumpTest.data.get(row).setResult1(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 1));
            } else if (column == 13) {
                PumpTest.data.get(row).setResult2(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 1));
            }
        }

        @Override
        public final Object getValueAt(int row, int column) {
            if (row < 0) return null;
            if (column == 0)
                return PumpTest.data.get(row).isSelected();
            else if (column == 1)
                return PumpTest.data.get(row).getItem();
            else if (column == 2)
                return PumpTest.data.get(row).getName();
            else if (column == 3)
                return PumpTest.data.get(row).getSpeed() == null || PumpTest.data.get(row).getSpeed() == 0 ? null : PumpTest.data.get(row).getSpeed().intValue();
            else if (column == 4)
                return PumpTest.data.get(row).getPressure() == null || PumpTest.data.get(row).getPressure() == 0 ? null : PumpTest.data.get(row).getPressure().intValue();
            else if (column == 5)
                return PumpTest.data.get(row).getValveNo() == null || PumpTest.data.get(row).getValveNo() <= 0 ? "---" : PumpTest.data.get(row).getValveNo().toString();
            else if (column == 6)
                return PumpTest.data.get(row).getAngle1() == null || PumpTest.data.get(row).getAngle1() == 0 ? null : PumpTest.data.get(row).getAngle1();
            else if (column == 7)
                return PumpTest.data.get(row).getAngle2() == null || PumpTest.data.get(row).getAngle2() == 0 ? null : PumpTest.data.get(row).getAngle2();
            else if (column == 8)
                return PumpTest.data.get(row).getQuantRail() == null || PumpTest.data.get(row).getQuantRail() == 0 ? null : PumpTest.data.get(row).getQuantRail().intValue();
            else if (column == 9)
                return PumpTest.data.get(row).getQuantRailVar() == null || PumpTest.data.get(row).getQuantRailVar() == 0 ? null : PumpTest.data.get(row).getQuantRailVar().intValue();
            else if (column == 10)
                return PumpTest.data.get(row).getQuantPump() == null || PumpTest.data.get(row).getQuantPump() == 0 ? null : PumpTest.data.get(row).getQuantPump().intValue();
            else if (column == 11)
                return PumpTest.data.get(row).getQuantPumpVar() == null || PumpTest.data.get(row).getQuantPumpVar() == 0 ? null : PumpTest.data.get(row).getQuantPumpVar().intValue();
            else if (column == 12)
                return PumpTest.data.get(row).getResult1();
            else if (column == 13)
                return PumpTest.data.get(row).getResult2();
            return null;
        }

        @Override
        public final void fireTableDataChanged() {
            super.fireTableDataChanged();
        }
    }

}
