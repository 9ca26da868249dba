/*
 * Reconfigures the pump window for the type chosen in typeBox. The upper-cased text of the
 * selected item sorts it into HP0, CP2 or any other type, which decides the test table model and
 * the set of visible panels. The table then gets two fixed-width leading columns, a tall header
 * and auto-sized columns, and pump tests are reloaded when the pump list is empty. HP0 is tested
 * first, so a name containing both HP0 and CP2 is treated as HP0.
 */
package ui.pump;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.ui.SwingHelper;

final class PumpTypeLayoutListener implements ActionListener {
    private FrMainPump pump;

    PumpTypeLayoutListener(FrMainPump pump) {
        this.pump = pump;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Makes clockTimer fire only once; the timer is not started here.
        this.pump.clockTimer.setRepeats(false);
        // typeBox must have a selected item, or toString throws NullPointerException. Matching is
        // case-insensitive, so hp0-10 counts as HP0.
        if (this.pump.typeBox.getSelectedItem().toString().toUpperCase().contains("HP0")) {
            this.pump.testTable.setModel(this.pump.paramModel);
        } else if (this.pump.typeBox.getSelectedItem().toString().toUpperCase().contains("CP2")) {
            this.pump.testTable.setModel(this.pump.railTableModel);
        } else {
            this.pump.testTable.setModel(this.pump.historyModel);
        }

        // Columns 0 and 1 are pinned at 32 pixels by setting equal maximum, minimum and preferred
        // widths. Each of the three models must therefore have at least two columns.
        int[] CENTER = { 0, 1 };
        for (int column : CENTER) {
            this.pump.testTable.getColumnModel().getColumn(column).setMaxWidth(32);
            this.pump.testTable.getColumnModel().getColumn(column).setMinWidth(32);
            this.pump.testTable.getColumnModel().getColumn(column).setPreferredWidth(32);
        }

        // Gives the header a preferred height of 64 pixels.
        this.pump.testTable.getTableHeader().setPreferredSize(new Dimension(10000, 64));
        // 4 is JTable.AUTO_RESIZE_ALL_COLUMNS, used while the columns are auto-sized. It is
        // replaced by 2, AUTO_RESIZE_SUBSEQUENT_COLUMNS, once the panels are set.
        this.pump.testTable.setAutoResizeMode(4);
        SwingHelper.autoSizeColumns(this.pump.testTable);

        if (this.pump.pumpList.getModel().getSize() <= 0) {
            // The reload runs only when the list has no entries; a populated pump list is left as
            // it is.
            PumpTest.reload(true, -1L);
        }
        // HP0 shows hp0Panel and pump12Panel. CP2 shows only lowPressurePanel. Every other type
        // shows the section-off, low-pressure-cap, left and bottom panels.
        if (this.pump.typeBox.getSelectedItem().toString().toUpperCase().contains("HP0")) {
            this.pump.sectionOffPanel.setVisible(false);
            this.pump.lowPressureCapPanel.setVisible(false);

            this.pump.hp0Panel.setVisible(true);
            this.pump.leftPanel.setVisible(false);
            this.pump.bottomPanel.setVisible(false);
            this.pump.pump12Panel.setVisible(true);
            this.pump.lowPressurePanel.setVisible(false);
        } else if (this.pump.typeBox.getSelectedItem().toString().toUpperCase().contains("CP2")) {
            this.pump.sectionOffPanel.setVisible(false);
            this.pump.lowPressureCapPanel.setVisible(false);

            this.pump.hp0Panel.setVisible(false);
            this.pump.leftPanel.setVisible(false);
            this.pump.bottomPanel.setVisible(false);
            this.pump.pump12Panel.setVisible(false);
            this.pump.lowPressurePanel.setVisible(true);
        } else {
            this.pump.sectionOffPanel.setVisible(true);
            this.pump.lowPressureCapPanel.setVisible(true);

            this.pump.hp0Panel.setVisible(false);
            this.pump.leftPanel.setVisible(true);
            this.pump.bottomPanel.setVisible(true);
            this.pump.pump12Panel.setVisible(false);
            this.pump.lowPressurePanel.setVisible(false);
        }

        this.pump.testTable.setAutoResizeMode(2);
        this.pump.innerPanel.setVisible(true);
        this.pump.testTable.setShowGrid(true);
        this.pump.testTable.setShowHorizontalLines(true);
        this.pump.testTable.setShowVerticalLines(true);
    }
}
