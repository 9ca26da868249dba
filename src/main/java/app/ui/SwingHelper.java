/*
 * Static Swing helpers that store window bounds, split-pane dividers and table column order and
 * widths as named settings through DatabaseManager2, and read them back later. Each setting key is
 * the component's name plus a fixed suffix, so a save and its matching restore must see the same
 * component name; components with a null name are skipped. Other helpers fill autocomplete combo
 * boxes from the static value arrays built during class initialisation, format ints as hex text,
 * and read an injector's '+'-separated ISA string. computeCriClass picks a CRI class by checking
 * every test plan's result against tolerances loaded from the database.
 */
package app.ui;

import app.DatabaseManager;
import app.DatabaseManager2;
import app.NamedStatement;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentNavigableMap;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import lombok.SneakyThrows;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jdesktop.swingx.autocomplete.ObjectToStringConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwingHelper {

    private final static Logger log = LoggerFactory.getLogger(SwingHelper.class);

    /**
     * The extended state is always stored, but location and size only in NORMAL state, so a
     * maximized or iconified frame does not overwrite the last normal bounds.
     */
    public static void saveFrameState(javax.swing.JFrame frame) {
        if (frame.getName() == null) return;
        DatabaseManager2.setSetting(frame.getName() + "_ExtendedState", String.valueOf(frame.getExtendedState()));
        if (frame.getExtendedState() == javax.swing.JFrame.NORMAL) {
            DatabaseManager2.setSetting(frame.getName() + "_Location_X", String.valueOf(frame.getLocation().x));
            DatabaseManager2.setSetting(frame.getName() + "_Location_Y", String.valueOf(frame.getLocation().y));
            DatabaseManager2.setSetting(frame.getName() + "_Size_WIDTH", String.valueOf(frame.getWidth()));
            DatabaseManager2.setSetting(frame.getName() + "_Size_HEIGHT", String.valueOf(frame.getHeight()));
        }
    }

    /**
     * Each setting sits in its own try because a missing key reaches Integer.valueOf as null and
     * throws NumberFormatException; that part is then skipped and the frame keeps its current
     * value. The extended state is applied last, after the normal bounds are in place.
     */
    public static void restoreFrameState(javax.swing.JFrame frame) {
        if (frame.getName() == null) return;
        try {
            frame.setLocation(Integer.valueOf(DatabaseManager2.getSetting(frame.getName() + "_Location_X")), Integer.valueOf(DatabaseManager2.getSetting(frame.getName() + "_Location_Y")));
        } catch (Exception e) {
        }
        try {
            frame.setSize(Integer.valueOf(DatabaseManager2.getSetting(frame.getName() + "_Size_WIDTH")), Integer.valueOf(DatabaseManager2.getSetting(frame.getName() + "_Size_HEIGHT")));
        } catch (Exception e) {
        }
        try {
            frame.setExtendedState(Integer.valueOf(DatabaseManager2.getSetting(frame.getName() + "_ExtendedState")));
        } catch (Exception e) {
        }
    }

    public static void saveSplitPane(javax.swing.JSplitPane splitPane) {
        if (splitPane.getName() == null) return;
        DatabaseManager2.setSetting(splitPane.getName() + "_DividerLocation", String.valueOf(splitPane.getDividerLocation()));
    }

    /**
     * When the setting is missing or not a number, the divider falls back to 300 and that value is
     * saved at once, so later restores find a stored value.
     */
    public static void restoreSplitPane(javax.swing.JSplitPane splitPane) {
        if (splitPane.getName() == null) return;
        try {
            splitPane.setDividerLocation(Integer.valueOf(DatabaseManager2.getSetting(splitPane.getName() + "_DividerLocation")));
        } catch (Exception e) {
            splitPane.setDividerLocation(300);
            saveSplitPane(splitPane);
            log.error("restoreSplitPane ", e.fillInStackTrace());
        }

    }

    /**
     * Keys use the model index, so they survive reordering, and the value is the current view
     * position. For example, model column 2 shown first stores "__INDEX_COL2" = 0 together with
     * its current width.
     */
    public static void saveTableColumns(JTable table) {
        if (table.getName() != null) {
            for (int columnIndex = 0; columnIndex < table.getColumnCount(); columnIndex++) {
                DatabaseManager2.setSetting(table.getName() + "__INDEX_COL" + table.convertColumnIndexToModel(columnIndex), String.valueOf(columnIndex));
                DatabaseManager2.setSetting(table.getName() + "__WITH_COL" + table.convertColumnIndexToModel(columnIndex), String.valueOf(table.getColumnModel().getColumn(columnIndex).getWidth()));
            }
        }
    }

    /**
     * Also applies the shared table look. The grid colour passes through the decimal text of
     * getRGB, and Color.decode rebuilds it without alpha. The row height is 1.5 times the font
     * size, e.g. 12 + 12/2 = 18.
     */
    public static void restoreTableColumns(JTable table) {
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.setShowHorizontalLines(true);
        table.setShowVerticalLines(true);
        table.setGridColor(Color.decode(String.valueOf(UIManager.getColor("textInactiveText").getRGB())));
        table.setRowHeight(table.getFont().getSize() + table.getFont().getSize() / 2);
        if (table.getName() != null) {
            // The view index is looked up again for each column because every earlier moveColumn
            // shifts the other columns.
            for (int columnIndex = 0; columnIndex < table.getColumnModel().getColumnCount(); columnIndex++) {
            	// A model column that is not in the view converts to -1 and is skipped.
            	if(table.convertColumnIndexToView(columnIndex) >= 0 ) {
	                if (DatabaseManager2.getSetting(table.getName() + "__INDEX_COL" + columnIndex) != null) {
	                    table.moveColumn(table.convertColumnIndexToView(columnIndex), Integer.parseInt(DatabaseManager2.getSetting(table.getName() + "__INDEX_COL" + columnIndex)));
	                }
	                if (DatabaseManager2.getSetting(table.getName() + "__WITH_COL" + columnIndex) != null) {
	                    table.getColumnModel().getColumn(table.convertColumnIndexToView(columnIndex)).setPreferredWidth(Integer.parseInt(DatabaseManager2.getSetting(table.getName() + "__WITH_COL" + columnIndex)));
	                }
            	}
            }
        }
    }

    /**
     * Keeps the combo's existing model and only adds autocomplete, matching typed text against
     * String.valueOf of each item. The earlier selection is set again only when it appears in
     * manufacturers.
     */
    public static void setupAutoCompleteCombo(JComboBox combo) {
        Object selected = combo.getSelectedItem();
        AutoCompleteDecorator.decorate(combo, new ObjectToStringConverter() {
            @Override
            public String getPreferredStringForItem(Object item) {
                return String.valueOf(item);
            }
        });
        if (containsItem(manufacturers, selected)) {
            combo.setSelectedItem(selected);
        }
    }

    /**
     * The pattern shared by the following combo setups: read the selection, swap in a model over a
     * static array, add autocomplete, then put back the old selection only if the array holds an
     * equal value. Otherwise the combo keeps the first entry that the new DefaultComboBoxModel
     * selects.
     */
    public static void setupTimeStepCombo(JComboBox combo) {
        Object selected = combo.getSelectedItem();
        combo.setModel(new javax.swing.DefaultComboBoxModel<Integer>(timeSteps));
        AutoCompleteDecorator.decorate(combo, new ObjectToStringConverter() {
            @Override
            public String getPreferredStringForItem(Object item) {
                return String.valueOf(item);
            }
        });
        if (containsItem(timeSteps, selected)) {
            combo.setSelectedItem(selected);
        }
    }

    public static void setupDurationCombo(JComboBox combo) {
        Object selected = combo.getSelectedItem();
        combo.setModel(new javax.swing.DefaultComboBoxModel<Integer>(durationValues));
        AutoCompleteDecorator.decorate(combo, new ObjectToStringConverter() {
            @Override
            public String getPreferredStringForItem(Object item) {
                return String.valueOf(item);
            }
        });
        if (containsItem(durationValues, selected)) {
            combo.setSelectedItem(selected);
        }
    }
    
    public static void setupResistanceCombo(JComboBox combo) {
        Object selected = combo.getSelectedItem();
        combo.setModel(new javax.swing.DefaultComboBoxModel<Integer>(stepValues));
        AutoCompleteDecorator.decorate(combo, new ObjectToStringConverter() {
            @Override
            public String getPreferredStringForItem(Object item) {
                return String.valueOf(item);
            }
        });
        if (containsItem(stepValues, selected)) {
            combo.setSelectedItem(selected);
        }
    }
    
    public static void setupIndexCombo(JComboBox combo) {
        Object selected = combo.getSelectedItem();
        combo.setModel(new javax.swing.DefaultComboBoxModel<Integer>(indexValues));
        AutoCompleteDecorator.decorate(combo, new ObjectToStringConverter() {
            @Override
            public String getPreferredStringForItem(Object item) {
                return String.valueOf(item);
            }
        });
        if (containsItem(indexValues, selected)) {
            combo.setSelectedItem(selected);
        }
    }
    
    
    /**
     * The selection is not preserved here. The extended list holds 191 values from 100 in steps of
     * 10, so the last one is 100 + 190 * 10 = 2000.
     */
    public static void setupVoltageCombo(JComboBox combo, boolean extendedValues) {
        if (!extendedValues) {
            combo.setModel(new javax.swing.DefaultComboBoxModel<Integer>(voltageValues));
        } else {
            Integer[] values = new Integer[191];
            int val = 100;
            for (int i = 0; i < values.length; i++) {
                values[i] = val;
                val = val + 10;
            }
            combo.setModel(new javax.swing.DefaultComboBoxModel<Integer>(values));
        }
        AutoCompleteDecorator.decorate(combo, new ObjectToStringConverter() {
            @Override
            public String getPreferredStringForItem(Object item) {
                return String.valueOf(item);
            }
        });
    }

    public static void setupVoltageExtCombo(JComboBox combo) {
        combo.setModel(new javax.swing.DefaultComboBoxModel<Integer>(voltageValuesExt));
        AutoCompleteDecorator.decorate(combo, new ObjectToStringConverter() {
            @Override
            public String getPreferredStringForItem(Object item) {
                return String.valueOf(item);
            }
        });
    }

    /**
     * The identity test lets a null item match a null element; otherwise equals is used, so two
     * different Integer objects holding 100 match.
     */
    public static <T> boolean containsItem(final T[] array, final T item) {
        for (final Object t : array) {
            if (t == item || item != null && item.equals(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same matching as containsItem, but returns the position of the first match, or -1 when there
     * is none.
     */
    public static <T> int indexOfItem(final T[] array, final T item) {
        for (int index = 0; index < array.length; index++) {
            if (array[index] == item || item != null && item.equals(array[index])) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Each value becomes " 0x" plus uppercase hex, and negatives show their two's-complement form
     * (-1 gives FFFFFFFF). Only arrays longer than 4 get a subscript with the 1-based position,
     * and count < 20 keeps the lookup inside the 20 subscriptDigits entries. For example
     * {10,255,1,2,3} gives "0xA₁ 0xFF₂ 0x1₃ 0x2₄ 0x3₅".
     */
    public static String formatHexArray(int[] args) {
        final StringBuilder sb = new StringBuilder();
        int count = 0;
        for (final int arg : args) {
            sb.append(" 0x");
            sb.append(Integer.toHexString(arg).toUpperCase());
            count++;
            if (args.length > 4 && count < 20) sb.append(subscriptDigits[count]);
        }
        return sb.toString().trim();
    }

    /**
     * Same hex format as formatHexArray but never adds subscripts. A null element fails while it
     * is unboxed into the int array.
     */
    public static String formatHexList(LinkedList<Integer> args) {
        final StringBuilder sb = new StringBuilder();
        int[] resultset = new int[args.size()];
        for (int i = 0; i < args.size(); i++) {
            resultset[i] = args.get(i);
        }
        for (final int arg : resultset) {
            sb.append(" 0x");
            sb.append(Integer.toHexString(arg).toUpperCase());
        }
        return sb.toString().trim();
    }

    /**
     * Keys come out in the map's ascending order. A key's array is shown in brackets only when it
     * has more than one element. Any exception, such as a null value array, is logged and the text
     * built so far is returned. For example {1:[5], 2:[3,4]} gives "[  0x1 0x2 -  [0x3 0x4]  ]".
     */
    public static String formatHexMap(ConcurrentNavigableMap<Integer, int[]> args) {
        final StringBuilder sb = new StringBuilder();
        try {
            sb.append(" [ ");
            for (final Map.Entry<Integer, int[]> entry : args.entrySet()) {
                sb.append(" 0x");
                sb.append(Integer.toHexString(entry.getKey()).toUpperCase());
                if (entry.getValue().length > 1) {
                    sb.append(" - ");
                    sb.append(" [");
                    sb.append(formatHexArray(entry.getValue()));
                    sb.append("] ");
                }
            }
            sb.append(" ] ");
        } catch (Exception e) {
            log.error("", e);
        }
        return sb.toString().trim();
    }

    /**
     * Returns true for the same reference or two nulls, false when exactly one side is null, and
     * otherwise the result of equals.
     */
    public static final boolean equalsNullSafe(Object obj0, Object obj1) {
        if (obj0 == obj1) {
            return true;
        }
        if (obj0 == null && obj1 == null) {
            return true;
        }
        if (obj0 != null && obj1 != null) {
            return obj0.equals(obj1);
        }
        return false;
    }

    /**
     * Release and build number are joined with no separator, then a space and the build date
     * follow; a missing key is appended as "null". An IOException is logged and the text collected
     * so far, at least "v ", is returned.
     */
    public static String getVersionString() {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("v ");

        final Properties properties = new Properties();
        try (InputStream in = SwingHelper.class.getClassLoader().getResourceAsStream("resources/version.properties")) {
            properties.load(in);
            stringbuilder.append(properties.getProperty("Application.buildreliase"));
            stringbuilder.append(properties.getProperty("Application.buildnumber"));
            stringbuilder.append(" ");
            stringbuilder.append(properties.getProperty("Application.builddate"));

        } catch (IOException ex) {
            log.error("", ex);
        }
        return stringbuilder.toString();
    }

    /**
     * Does nothing when the look-and-feel defines no "defaultFont"; otherwise stores a copy of
     * that font at the new size.
     */
    public static void setDefaultFontSize(float size) {
        if (UIManager.getLookAndFeelDefaults().getFont("defaultFont") != null) {
            UIManager.getLookAndFeelDefaults().put("defaultFont", UIManager.getLookAndFeelDefaults().getFont("defaultFont").deriveFont(size));
        }
    }

    /**
     * Scales by 10^places, rounds half up, then scales back. For example roundTo(3.14159, 2) gives
     * factor 100, Math.round(314.159) = 314, and 314 / 100 = 3.14. A negative places value is
     * rejected.
     */
    public static double roundTo(double amount, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }
        long factor = (long) Math.pow(10, places);
        return (double) Math.round(amount * factor) / factor;
    }

    /**
     * Each column's width is the larger of 64 and the widest rendered cell plus 8 pixels of
     * padding. Only body cells are measured, not headers, and a table with no rows gets 64
     * everywhere.
     */
    public static void autoSizeColumns(JTable table) {
        final TableColumnModel columnModel = table.getColumnModel();
        for (int column = 0; column < table.getColumnCount(); column++) {
            int width = 64; // Min width_cell_table
            for (int row = 0; row < table.getRowCount(); row++) {
                final TableCellRenderer renderer = table.getCellRenderer(row, column);
                final Component comp = table.prepareRenderer(renderer, row, column);
                width = Math.max(comp.getPreferredSize().width + 8, width);
            }
            columnModel.getColumn(column).setPreferredWidth(width);
        }
    }

    /**
     * The selectAll is deferred with invokeLater so it runs after the current focus event has been
     * handled; caret changes made during that handling could otherwise undo the selection.
     */
    public static void selectAllOnFocus(FocusEvent e) {
        if (e.getComponent() instanceof JTextField) {
            final Component c = e.getComponent();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ((JTextField) c).selectAll();
                }
            });
        }
    }

    /**
     * Scales alpha from 0..1 to 0..255 with rounding, e.g. 0.5 gives (int)(127.5 + 0.5) = 128.
     * Values outside that range make the Color constructor throw IllegalArgumentException.
     */
    public static Color withAlpha(Color c, float alpha) {
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        int a = (int) (alpha * 255f + 0.5);
        return new Color(r, g, b, a);
    }

    /**
     * Finds isa among the ';' list of ids in part 1 and returns the value at the same position in
     * part 2. For example "x+1;2+A;B+3;4" with isa "2" gives "B". The result is "" when the
     * injector, its ISA text or isa is empty, or when there are fewer than 3 parts; an unknown id
     * gives "-".
     */
    public static String lookupIsaValue(Injector aInjector, String isa) {
        String result = "";
        String[] contentset; // parts separated by '+': [1] ISA ids, [2] ISA values, [3] ISA counts
        if (aInjector != null && aInjector.getIsa() != null && !aInjector.getIsa().isEmpty()) {
            if (isa != null && !isa.isEmpty()) {
                contentset = aInjector.getIsa().split("\\+");
                if (contentset.length >= 3) {
                    String[] idset = contentset[1].split("\\;"); //Состав ID ISA
                    String[] valset = contentset[2].split("\\;");//Состав значений ISA
                    int index = indexOfItem(idset, isa);
                    if (index >= 0) {
                        result = valset[index];
                    } else {
                        result = "-";
                    }
                }
            }
        }
        return result;
    }

    /**
     * Needs more than 3 parts because the count sits in part 3. The id is matched as the decimal
     * text of resultIndex, so "x+1;2+A;B+3;4" with resultIndex 2 gives 4. The result is 0 for a
     * non-positive index, an unknown id or a count that is not a number (that last case is also
     * logged).
     */
    public static int lookupIsaCount(Injector aInjector, int resultIndex) {
        int result = 0;
        String[] contentset; // parts separated by '+': [1] ISA ids, [2] ISA values, [3] ISA counts
        if (aInjector != null && aInjector.getIsa() != null && !aInjector.getIsa().isEmpty()) {
            if (resultIndex > 0) {
                contentset = aInjector.getIsa().split("\\+");
                if (contentset.length > 3) {
                    String[] idset = contentset[1].split("\\;"); //Состав ID ISA
                    String[] execset = contentset[3].split("\\;");//Состав значений ISA
                    int index = indexOfItem(idset, String.valueOf(resultIndex));
                    if (index >= 0) {
                        try {
                            result = Integer.valueOf(execset[index]);
                        } catch (Exception e) {
                            log.error("", e);
                        }
                    } else {
                        result = 0;
                    }
                }
            }
        }
        return result;
    }

    /**
     * SneakyThrows lets checked exceptions leave the method without a throws clause. The class
     * names come from the injector of TestPlan.data's first entry, so an empty list fails at once.
     * Then each test plan's first tb_test_cri row is paired with that plan's result, and the first
     * class whose tolerance holds for every record is returned.
     */
    @SneakyThrows
    public static String computeCriClass(int resultId) {
        String result = "";

        // Stays as empty strings when the injector has no CRI row; getString may also store null
        // for an SQL NULL column.
        String[] baseValue = new String[]{"", "", ""};
        Long injId = TestPlan.data.get(0).getInjector();

        try {
            try (NamedStatement nst1 = new NamedStatement("SELECT * FROM tb_injector_cri WHERE injector_id = :id", DatabaseManager.getConnection())) {
                nst1.setLong("id", injId);
                try (ResultSet rs1 = nst1.executeQuery()) {
                    while (rs1.next()) {
                        baseValue[0] = rs1.getString("class01");
                        baseValue[1] = rs1.getString("class02");
                        baseValue[2] = rs1.getString("class03");
                        // Only the first matching row is read.
                        break;
                    }
                } catch (SQLException e) {
                    log.error("", e);
                }
            }
        } catch (SQLException e) {
            log.error("", e);
        }

        ArrayList<CriRecord> data = new ArrayList<>();
        try {
            try (NamedStatement nst1 = new NamedStatement("SELECT * FROM tb_test_cri WHERE test_id = :id", DatabaseManager.getConnection())) {
                for (TestPlan tp : TestPlan.data) {
                    nst1.setLong("id", tp.getID());
                    try (ResultSet rs1 = nst1.executeQuery()) {
                        while (rs1.next()) {
                            // Each test with a CRI row adds one record; a test with no row adds
                            // none and so does not affect the class check. A null result is
                            // counted as 0.0.
                            tp.getID();
                            CriRecord cri01 = new CriRecord(tp.getResult(resultId) == null ? 0.0d : tp.getResult(resultId).doubleValue(),
                                    rs1.getDouble("class01_val"), rs1.getDouble("class01_min"), rs1.getDouble("class01_max"),
                                    rs1.getDouble("class02_val"), rs1.getDouble("class02_min"), rs1.getDouble("class02_max"),
                                    rs1.getDouble("class03_val"), rs1.getDouble("class03_min"), rs1.getDouble("class03_max")
                                ); 
                            data.add(cri01);
                            break;
                        }
                    } catch (SQLException e) {
                        log.error("", e);
                        // A query failure for any single test ends the whole computation and
                        // returns "", not a partial result.
                        return result;
                    }
                }
            }
        } catch (SQLException e) {
            log.error("", e);
            return result;
        }

        // the first record is checked against the *_min tolerance, all others against *_max
        int[] countCrit = new int[]{0, 0, 0};
        // A class counts a record when the result lies within value ± tolerance, bounds included.
        // For example class1Value 10 with tolerance 0.5 accepts 10.3, since 9.5 <= 10.3 <= 10.5,
        // but rejects 10.6.
        for (int i = 0; i < data.size(); i++) {
            CriRecord criR = data.get(i);
            if (i == 0) {
                if ((criR.class1Value - criR.class1Min <= criR.result) && (criR.result <= criR.class1Value + criR.class1Min)) {
                    countCrit[0]++;
                }
                if ((criR.class2Value - criR.class2Min <= criR.result) && (criR.result <= criR.class2Value + criR.class2Min)) {
                    countCrit[1]++;
                }
                if ((criR.class3Value - criR.class3Min <= criR.result) && (criR.result <= criR.class3Value + criR.class3Min)) {
                    countCrit[2]++;
                }
            } else {
                if ((criR.class1Value - criR.class1Max <= criR.result) && (criR.result <= criR.class1Value + criR.class1Max)) {
                    countCrit[0]++;
                }
                if ((criR.class2Value - criR.class2Max <= criR.result) && (criR.result <= criR.class2Value + criR.class2Max)) {
                    countCrit[1]++;
                }
                if ((criR.class3Value - criR.class3Max <= criR.result) && (criR.result <= criR.class3Value + criR.class3Max)) {
                    countCrit[2]++;
                }                
            }
        }

        // Classes are tried in the order 1, 2, 3, so the lowest class that every record met wins.
        // When data is empty, countCrit[0] = 0 equals the size, so the class 1 name is returned.
        for (int i = 0; i < 3; i++) {
            if (countCrit[i] == data.size()) {
                result = baseValue[i];
                break;
            }
        }
        return result;
    }

    /**
     * One test's measured result, with each of the three classes' nominal value and its two
     * tolerance half-widths; the first record uses the *Min tolerances and all others use *Max.
     */
    private static final class CriRecord {

        Double result;
        double class1Value, class1Min, class1Max, class2Value, class2Min, class2Max, class3Value, class3Min, class3Max;

        public CriRecord(Double result, double class1Value, double class1Min, double class1Max, double class2Value, double class2Min, double class2Max, double class3Value, double class3Min, double class3Max) {
            this.result = result;
            this.class1Value = class1Value;
            this.class1Min = class1Min;
            this.class1Max = class1Max;
            this.class2Value = class2Value;
            this.class2Min = class2Min;
            this.class2Max = class2Max;
            this.class3Value = class3Value;
            this.class3Min = class3Min;
            this.class3Max = class3Max;
        }
    }

    /**
     * setupAutoCompleteCombo checks its previous selection against manufacturers even though it
     * does not replace the combo's model.
     */
    public static final String[] manufacturers = new String[]{"- - -", "BOSCH", "DELPHI", "SIEMENS", "DENSO"};
    public static final String[] connectorTypes = new String[]{"- - -", "LT", "DL", "VL", "EM", "LL", "VE", "TL", "TP", "ST", "KEM"};
    public static final String[] voltageClasses = new String[]{"- - -", "14V", "14V-NKW", "28V", "28V-01", "28V-02", "28V-03", "28V-04", "28V-05", "28V-06", "28V-07", "28V-08", "28V-09", "28V-10", "28V-11", "28V-12", "28V-13", "28V-14", "28V-15", "28V-16", "28V-17", "28V-18", "28V-19", "28V-20", "28V-21", "28V-22", "28V-LH", "28V-NA", "28V-NAHH", "DFI-01", "GX-01", "GX-02"};
    public static final String[] injectorTypes = new String[]{"SOLENOID", "PIEZO"};

    /**
     * Model for setupResistanceCombo.
     */
    public static final Integer[] stepValues = new Integer[]{0, 50, 100, 200, 500, 1000};
    /**
     * Filled in the static block: 50 to 1000 in steps of 50, then 2000, 3000, 4000 and 5000.
     */
    public static final Integer[] durationValues = new Integer[24];
    public static final Integer[] voltageValues = new Integer[]{500, 750, 900, 1000, 1100, 450, 400};
    public static final Integer[] voltageValuesExt = new Integer[]{500, 750, 900, 1000, 1100, 450, 400, 2000};
    public static final Integer[] timeSteps = new Integer[]{10, 40, 100, 250, 500, 1000, 2000, 5000};
    /**
     * Filled in the static block: 0 to 250 in order, then 500, 750 and 1000 at positions 251 to
     * 253.
     */
    public static final Integer[] indexValues = new Integer[254];

    static {
        String[] criClasses = new String[]{"- - -", "CRIN1", "CRIN2", "CRIN3", "CRI1", "CRI1.6", "CRI2.0", "CRI2.1", "CRI2.2"};
        Integer[] criClassIds = new Integer[]{0, 1, 2, 3, 10, 16, 20, 21, 22};
        String[] resistanceClasses = new String[]{"AUTO", "> 2.5 \u03a9", "1.6 .. 2.5 \u03a9", "1 .. 1.5 \u03a9", "< 1 \u03a9"};

        // i = 0 gives 50 and i = 19 gives 1000, which fills positions 0 to 19 before the four
        // fixed large values.
        for (int i = 0; i < 20; i++) {
            durationValues[i] = (i + 1) * 50;
        }
        durationValues[20] = 2000;
        durationValues[21] = 3000;
        durationValues[22] = 4000;
        durationValues[23] = 5000;

        for (int i = 0; i < 254; i++) {
            indexValues[i] = i;
        }
        indexValues[251] = 500;  //0xFB
        indexValues[252] = 750;  //0xFC
        indexValues[253] = 1000; //0xFD

        Integer[] injectorClassIds = new Integer[]{-1, 0, 1, 2};
        String[] injectorClassTitles = new String[]{"Откл. Все", "Вкл. Все", "Вкл. №1", "Вкл. №2"};
    }

    /**
     * Position n holds n written in Unicode subscript digits, for n from 0 to 19. formatHexArray
     * only reads positions 1 to 19, and class initialisation sets this array before any static
     * method can run.
     */
    private static String[] subscriptDigits = new String[]{"\u2080", "\u2081", "\u2082", "\u2083", "\u2084",
        "\u2085", "\u2086", "\u2087", "\u2088", "\u2089", "\u2081\u2080", "\u2081\u2081", "\u2081\u2082",
        "\u2081\u2083", "\u2081\u2084", "\u2081\u2085", "\u2081\u2086", "\u2081\u2087", "\u2081\u2088",
        "\u2081\u2089"};

}
