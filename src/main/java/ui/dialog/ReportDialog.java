/*
 * Collects operator contact details and per-channel serial numbers, then fills a Jasper report
 * from the test plans and opens it as a PDF or DOCX file. The constructor reads settings for the
 * channel count and break-outlet handling before it builds the form, so initComponents can hide
 * the rows of unused channels. OK, Cancel, Escape and closing the window all go through finish,
 * which always hides and disposes the dialog. Only OK saves the phone and operator settings and
 * then builds one report row per chosen channel and test plan. Each row carries both the result
 * data and the header values, because the report is filled with an empty parameter map.
 */
package ui.dialog;

import app.DatabaseManager2;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.export.SimpleDocxReportConfiguration;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.Injector;
import app.ui.SwingHelper;
import app.ui.TestPlan;

/**
 * Modal dialog that acts as its own button and window listener. The caller constructs it and shows
 * it; the report is produced inside finish after the dialog is already disposed.
 */
public class ReportDialog extends JDialog  implements ActionListener, WindowListener {

    /**
     * When true, the report is written as DOCX with every test plan and blank results; when false,
     * it is written as PDF with only the selected plans and their measured results.
     */
    private final boolean docxMode;
    /**
     * Moment printed on the report; zero means "use the current time when the report is built".
     */
    private final long timestamp;
    /**
     * Starts at 4 and is only ever lowered to 1 by the constructor, so the form shows either one
     * channel or all four.
     */
    private int channelCount = 4;
    /**
     * Enables the separate note for outlet plans whose result is above the tolerance range.
     */
    private boolean breakOutletEnabled= false;
    public ReportDialog(Frame parent, Injector injector, long timestamp, boolean docxMode) {
        super(parent, true);
        this.timestamp = timestamp;
        // Any missing or empty value, or any value containing the character 1, switches to
        // single-channel mode. For example "4" keeps 4 channels, "1" gives one, and "12" also
        // gives one. This must run before initComponents, which reads channelCount to set row
        // visibility.
        if (DatabaseManager2.getSetting("CHANEL_COUNT") == null ||
                DatabaseManager2.getSetting("CHANEL_COUNT").isEmpty() ||
                DatabaseManager2.getSetting("CHANEL_COUNT").contains("1")){
            channelCount = 1;
        }
        // Only the exact value "1" enables break-outlet notes; missing, empty or any other text
        // disables them.
        if (DatabaseManager2.getSetting("TEST_BREAK_OUTLET") == null ||
                DatabaseManager2.getSetting("TEST_BREAK_OUTLET").isEmpty() ) {
            breakOutletEnabled = false;
        } else {
                breakOutletEnabled = DatabaseManager2.getSetting("TEST_BREAK_OUTLET").equals("1");
        }
        this.docxMode = docxMode;
        // Assigned before initComponents and before the label text below, because both the label
        // and finish read the injector.
        this.injector = injector;

        initComponents();
        // Binds Escape across the whole window to the same path as Cancel, so no settings are
        // saved and no report is built.
        String CANCEL_ACTION_KEY = "cancel";
        int noModifiers = 0;
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, noModifiers);
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(escapeKey, CANCEL_ACTION_KEY);
        getRootPane().getActionMap().put(CANCEL_ACTION_KEY, new AbstractAction() {
            public final void actionPerformed(ActionEvent e) {
                finish(0);
            }
        });
        // Replaces the placeholder text set in initComponents. The injector type is used as an
        // index into the manufacturers array, so it must lie within that array's bounds.
        infoLabel.setText(String.format("%s %s", SwingHelper.manufacturers[injector.getInjectorType()],
                injector.getName()));

        // Prefills the form from the stored settings; an empty stored value leaves the field
        // blank.
        if (DatabaseManager2.getSetting("COMPANY_PHONE") != null &&
                !DatabaseManager2.getSetting("COMPANY_PHONE").isEmpty()){
            phoneField.setText(DatabaseManager2.getSetting("COMPANY_PHONE"));
        }
        if (DatabaseManager2.getSetting("OPER_NAME") != null &&
                !DatabaseManager2.getSetting("OPER_NAME").isEmpty()){
            operatorField.setText(DatabaseManager2.getSetting("OPER_NAME"));
        }
        // All four serial fields are filled even in single-channel mode; rows 2 to 4 are just
        // hidden.
        serialField1.setText(injector.getSerialNumb(1));
        serialField2.setText(injector.getSerialNumb(2));
        serialField3.setText(injector.getSerialNumb(3));
        serialField4.setText(injector.getSerialNumb(4));

        // pack replaces the fixed size set in initComponents, and the dialog is then centred on
        // the parent instead of the screen.
        pack();
        setLocationRelativeTo(parent);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The OK button is also the root pane's default button, so pressing Enter reaches this
        // branch. The settings are saved before finish so they persist even if building the report
        // fails.
        if (actionEvent.getSource() == okButton) {
            DatabaseManager2.setSetting("COMPANY_PHONE", phoneField.getText());
            DatabaseManager2.setSetting("OPER_NAME", operatorField.getText());
            finish(1);
        } else if (actionEvent.getSource() == cancelButton) {
            finish(0);
        }
    }

    @Override
    public void windowActivated(WindowEvent windowEvent) {

    }

    @Override
    public void windowClosed(WindowEvent windowEvent) {

    }

    @Override
    public void windowClosing(WindowEvent windowEvent) {
        // Closing the window with the title-bar button is treated as Cancel.
        if (windowEvent.getSource() == this) {
            finish(0);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent windowEvent) {

    }

    @Override
    public void windowDeiconified(WindowEvent windowEvent) {

    }

    @Override
    public void windowIconified(WindowEvent windowEvent) {

    }

    @Override
    public void windowOpened(WindowEvent windowEvent) {

    }

    /**
     * Builds the form on a grid whose odd columns and rows are fixed 5-pixel gaps. The operator
     * panel sits in row 0, the info label in row 2, the serial panel in row 4 and the buttons in
     * row 6. It finishes by setting row visibility from channelCount.
     */
    private void initComponents() {
        spacer = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        okButton = new JButton();
        cancelButton = new JButton();
        operatorPanel = new JPanel();
        phoneLabel = new JLabel();
        nameLabel = new JLabel();
        phoneField = new JTextField();
        operatorField = new JTextField();
        serialPanel = new JPanel();
        serialLabel1 = new JLabel();
        serialField1 = new JTextField();
        checkStage1 = new JCheckBox();
        serialLabel2 = new JLabel();
        serialField2 = new JTextField();
        checkStage2 = new JCheckBox();
        serialLabel3 = new JLabel();
        serialField3 = new JTextField();
        checkStage3 = new JCheckBox();
        serialLabel4 = new JLabel();
        serialField4 = new JTextField();
        checkStage4 = new JCheckBox();
        infoLabel = new JLabel();

        //======== this ========
        setAlwaysOnTop(true);
        // Toolkit modality blocks other windows while the dialog is open. Excluding the dialog
        // from application modality keeps it usable if another application-modal dialog appears.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
        addWindowListener(ReportDialog.this);
        var contentPane = getContentPane();
        var contentPaneLayout = new GridBagLayout();
        ((GridBagLayout)contentPaneLayout).columnWidths = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
        ((GridBagLayout)contentPaneLayout).rowHeights = new int[] {0, 5, 0, 5, 0, 5, 0};
        contentPane.setLayout(contentPaneLayout);

        //---- okButton ----
        okButton.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
        okButton.setText("\u0412\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c");
        okButton.addActionListener(ReportDialog.this);
        // OK and Cancel occupy grid columns 6 and 8. The spacer spans columns 0 to 4 and is the
        // only item with horizontal weight, so it takes up the spare width and keeps the buttons
        // at the right.
        contentPane.add(okButton, new GridBagConstraints(6, 6, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(6, 6, 6, 6), 0, 0));
        getRootPane().setDefaultButton(okButton);

        //---- cancelButton ----
        cancelButton.setIcon(new ImageIcon(getClass().getResource("/resources/dialog-cancel.png")));
        cancelButton.setText("\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c");
        cancelButton.addActionListener(ReportDialog.this);
        contentPane.add(cancelButton, new GridBagConstraints(8, 6, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(6, 6, 6, 6), 0, 0));
        contentPane.add(spacer, new GridBagConstraints(0, 6, 5, 1, 1.0, 0.0,
            GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));

        //======== operatorPanel ========
        {
            operatorPanel.setBorder(BorderFactory.createTitledBorder("\u041e\u043f\u0435\u0440\u0430\u0442\u043e\u0440"));
            operatorPanel.setLayout(new GridBagLayout());

            //---- phoneLabel ----
            phoneLabel.setHorizontalAlignment(SwingConstants.TRAILING);
            phoneLabel.setText("\u0422\u0435\u043b\u0435\u0444\u043e\u043d");
            operatorPanel.add(phoneLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));

            //---- nameLabel ----
            nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
            nameLabel.setText("\u0418\u043c\u044f");
            operatorPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));

            //---- phoneField ----
            operatorPanel.add(phoneField, new GridBagConstraints(1, 0, 5, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));

            //---- operatorField ----
            operatorPanel.add(operatorField, new GridBagConstraints(1, 1, 5, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));
        }
        // Spans all 11 grid columns so the panel stretches across the full dialog width.
        contentPane.add(operatorPanel, new GridBagConstraints(0, 0, 11, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));

        //======== serialPanel ========
        {
            serialPanel.setBorder(BorderFactory.createTitledBorder("\u0421\u0435\u0440\u0438\u0439\u043d\u044b\u0435 \u043d\u043e\u043c\u0435\u0440\u0430 \u0444\u043e\u0440\u0441\u0443\u043d\u043e\u043a:"));
            serialPanel.setLayout(new GridBagLayout());

            //---- serialLabel1 ----
            serialLabel1.setText("\u21161");
            serialPanel.add(serialLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));
            serialPanel.add(serialField1, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));
            // Each checkbox decides whether its channel gets rows in the report; finish reads
            // these states.
            serialPanel.add(checkStage1, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

            //---- serialLabel2 ----
            serialLabel2.setText("\u21162");
            serialPanel.add(serialLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));
            serialPanel.add(serialField2, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));
            serialPanel.add(checkStage2, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

            //---- serialLabel3 ----
            serialLabel3.setText("\u21163");
            serialPanel.add(serialLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));
            serialPanel.add(serialField3, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));
            serialPanel.add(checkStage3, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

            //---- serialLabel4 ----
            serialLabel4.setText("\u21164");
            serialPanel.add(serialLabel4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));
            serialPanel.add(serialField4, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));
            serialPanel.add(checkStage4, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        }
        contentPane.add(serialPanel, new GridBagConstraints(0, 4, 11, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- infoLabel ----
        infoLabel.setFont(infoLabel.getFont().deriveFont(infoLabel.getFont().getStyle() | Font.BOLD));
        infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        infoLabel.setText("jLabel1");
        contentPane.add(infoLabel, new GridBagConstraints(0, 2, 11, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
        // This size is temporary, because the constructor calls pack after initComponents.
        setSize(383, 396);
        setLocationRelativeTo(null);

        setTitle("\u041f\u043e\u0434\u0433\u043e\u0442\u043e\u0432\u043a\u0430 \u043a \u043f\u0435\u0447\u0430\u0442\u0438 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u043e\u0432 \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f:");

        // With 4 channels every row is shown and selected. With 1 channel, rows 2 to 4 are hidden
        // and unselected, so finish skips them.
        checkStage4.setVisible(channelCount>3);
        checkStage4.setSelected(channelCount>3);
        serialField4.setVisible(channelCount>3);
        serialLabel4.setVisible(channelCount>3);

        checkStage3.setVisible(channelCount>2);
        checkStage3.setSelected(channelCount>2);
        serialField3.setVisible(channelCount>2);
        serialLabel3.setVisible(channelCount>2);

        checkStage2.setVisible(channelCount>1);
        checkStage2.setSelected(channelCount>1);
        serialField2.setVisible(channelCount>1);
        serialLabel2.setVisible(channelCount>1);

        // In single-channel mode the first checkbox is hidden but still selected, so channel 1 is
        // always reported and the user cannot untick it.
        checkStage1.setVisible(channelCount>1);
        serialLabel1.setVisible(channelCount>1);
        checkStage1.setSelected(true);
    }

    /**
     * Closes the dialog for any code; code 1 also builds and opens the report. The form components
     * stay readable after dispose, which the report building below relies on.
     */
    private void finish(int returnCode) {
        setVisible(false);
        dispose();
        if (1 == returnCode) {
            // Default pass and fail notes; the settings override each one only when present and
            // non-empty.
            String messTextTrue = "тест пройден";
            String messTextFalse = "тест не пройден";
            String messTextBreak = "";
            if (DatabaseManager2.getSetting("TEST_TEXT_TRUE") != null && !DatabaseManager2.getSetting("TEST_TEXT_TRUE").isEmpty()) {
                messTextTrue = DatabaseManager2.getSetting("TEST_TEXT_TRUE");
            }
            if (DatabaseManager2.getSetting("TEST_TEXT_FALSE") != null && !DatabaseManager2.getSetting("TEST_TEXT_FALSE").isEmpty()) {
                messTextFalse = DatabaseManager2.getSetting("TEST_TEXT_FALSE");
            }
            // The break note falls back to the fail text, so an outlet plan that breaks the range
            // still gets a fail note when no break text is configured.
            if (breakOutletEnabled &&  DatabaseManager2.getSetting("TEST_BREAK_OUTLET_TEXT") != null && !DatabaseManager2.getSetting("TEST_BREAK_OUTLET_TEXT").isEmpty()) {
                messTextBreak = DatabaseManager2.getSetting("TEST_BREAK_OUTLET_TEXT");
            } else {
                messTextBreak = messTextFalse;
            }
            try {
                List<Map<String, ?>> arrayList = new ArrayList<Map<String, ?>>();
                // Rows are grouped by channel first, then by plan order in TestPlan.data, and
                // channels with a cleared checkbox are skipped.
                for (int injectorIndex = 1; injectorIndex <= 4; injectorIndex++) {
                    if (!checkStage1.isSelected() && injectorIndex == 1) continue;
                    if (!checkStage2.isSelected() && injectorIndex == 2) continue;
                    if (!checkStage3.isSelected() && injectorIndex == 3) continue;
                    if (!checkStage4.isSelected() && injectorIndex == 4) continue;
                    for (TestPlan plan : TestPlan.data) {
                        // DOCX mode keeps unselected plans, producing a full blank sheet; PDF mode
                        // reports only the selected plans.
                        if (!plan.isSelected() && !docxMode) continue;
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("NAME", plan.getName());
                        // A missing or zero duration prints as "---"; the other numeric columns
                        // print "---" only when missing.
                        map.put("DURATION", plan.getDuration() == null || plan.getDuration().equals(0) ? "---" : plan.getDuration().toString());
                        map.put("PRESSURE", plan.getPressure() == null ? "---" : plan.getPressure().toString());
                        map.put("FILLING", plan.getFilling() == null ? "---" : plan.getFilling().toString());
                        map.put("VARIATION", plan.getVariation() == null ? "---" : plan.getVariation().toString());
                        Double readResult = plan.getResult(injectorIndex);
                        Double readToleranceCenter = plan.getFilling();
                        Double readToleranceTolerance = plan.getVariation();
                        if (docxMode) {
                            map.put("RESULT", "");
                            map.put("STATE", 0);
                            map.put("NOTE", "");
                        } else {
                            map.put("RESULT", readResult == null ? "---" : readResult.toString());
                            // STATE is -1 below the range filling minus variation, 1 above filling
                            // plus variation, and 0 inside it or when any value is missing. Both
                            // bounds are inclusive. For example, with filling 10 and variation 2,
                            // a result of 8 gives 0, while 12.5 gives 1.
                            map.put("STATE", readToleranceCenter == null || readToleranceTolerance == null || readResult == null ?
                                    0 : readResult < (readToleranceCenter - readToleranceTolerance) ? -1 : readResult > (readToleranceCenter + readToleranceTolerance) ? 1 : 0);
                            // An outlet plan above the range gets the break note instead of the
                            // fail note. Below-range outlet results still use the fail note in the
                            // branch that follows.
                            if (breakOutletEnabled && readResult != null && readToleranceCenter != null && readToleranceTolerance != null &&
                                    plan.isOutlet() && readResult > (readToleranceCenter + readToleranceTolerance)) {
                                map.put("NOTE", messTextBreak);
                            } else {
                                map.put("NOTE", readToleranceCenter == null || readToleranceTolerance == null || readResult == null ?
                                        "" : readResult < (readToleranceCenter - readToleranceTolerance) ? messTextFalse :
                                        readResult > (readToleranceCenter + readToleranceTolerance) ? messTextFalse : messTextTrue);
                            }
                        }
                        // Runs after the mode branch, so ISA plans always show the injector's ISA
                        // power instead of a measured result, even in DOCX mode. When no ISA power
                        // is stored, the general power with a "V" suffix is shown.
                        if (plan.getName().contains("ISA")) {
                            map.put("RESULT", injector.getISAPower(injectorIndex) == null ? injector.getPower() + "V" :
                                    injector.getISAPower(injectorIndex) + "(" + SwingHelper.lookupIsaValue(injector, String.valueOf(injector.getISAPower(injectorIndex))) + ")");
                            map.put("STATE", 0);
                            map.put("NOTE", "");
                        }
                        // Header values are repeated in every row, because the report gets its
                        // data only from this map collection.
                        map.put("P_INJECTOR", String.format("# %s %s", SwingHelper.manufacturers[injector.getInjectorType()],
                                injector.getName()));
                        map.put("P_METER_NAME", "Стенд: " + (DatabaseManager2.getSetting("METER_NAME") == null ? "" :
                                DatabaseManager2.getSetting("METER_NAME")));
                        map.put("P_COMPANY_NAME", DatabaseManager2.getSetting("COMPANY_NAME"));
                        map.put("P_PHONE", "Телефон: " + phoneField.getText());
                        map.put("P_OPER_NAME", "Оператор:  " + operatorField.getText());
                        map.put("P_INJECTOR_INDEX", injectorIndex);
                        String className1 = SwingHelper.computeCriClass(1);
                        String className2 = SwingHelper.computeCriClass(2);
                        String className3 = SwingHelper.computeCriClass(3);
                        String className4 = SwingHelper.computeCriClass(4);
                        String injectorNum;
                        // The channel prefix appears only in multi-channel mode. For example,
                        // channel 3 with serial "ABC" yields "# 3    :ABC", followed by the class
                        // in parentheses when that channel's class text is non-empty.
                        injectorNum = channelCount > 1 ? "# " + injectorIndex + "    :" : "";
                        map.put("P_SERIAL_NUM", injectorNum +
                                (injectorIndex == 4 ? serialField4.getText() + (!className4.isEmpty() ? " (Класс: " + className4 + ")" : "") :
                                        injectorIndex == 3 ? serialField3.getText() + (!className3.isEmpty() ? " (Класс: " + className3 + ")" : "") :
                                                injectorIndex == 2 ? serialField2.getText() + (!className2.isEmpty() ? " (Класс: " + className2 + ")" : "") :
                                                        serialField1.getText() + (!className1.isEmpty() ? " (Класс: " + className1 + ")" : "")));
                        // Both date fields come from the same Date, so the detailed stamp and the
                        // printed day always agree.
                        Date date = timestamp == 0 ? new Date() : new Date(timestamp);
                        map.put("VERSTAMP", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSSS").format(date));
                        map.put("P_DATA", "Дата: " + new SimpleDateFormat("dd.MM.yyyy").format(date));
                        arrayList.add(map);
                    }
                }
                // If no channel or plan produced a row, nothing is filled, written or opened.
                if (arrayList.isEmpty()) return;
                JRMapCollectionDataSource ds = new JRMapCollectionDataSource(arrayList);
                // The file name uses the current time to the minute, not the stored timestamp, and
                // is relative to the working directory.
                String fileName = "reports/" + injector.getName() + "-" + new SimpleDateFormat("yyyyMMdd-HHmm").format(new Date());
                JasperPrint jasperPrint;
                // The compiled template is read from the classpath, and its stream is closed once
                // filling completes.
                try (InputStream reportStream = this.getClass().getResourceAsStream("/resources/TestPlan4.jasper")) {
                    jasperPrint = JasperFillManager.fillReport(reportStream,
                            new HashMap<String, Object>(), ds);
                }
                try {
                    // Creates the reports directory that fileName points into; no file named
                    // tmp.txt is created.
                    new File("./reports/tmp.txt").getParentFile().mkdirs();
                    if (!docxMode) {
                        JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf");
                        // The exported file is opened with the system's default handler for its
                        // type.
                        Desktop.getDesktop().open(new File(fileName + ".pdf"));
                    } else {
                        JRDocxExporter exporter = new JRDocxExporter();
                        exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
                        exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(new File(fileName + ".docx")));
                        exporter.setConfiguration(new SimpleDocxReportConfiguration());
                        exporter.exportReport();
                        Desktop.getDesktop().open(new File(fileName + ".docx"));
                    }
                } catch (IOException e) {
                    // Write or open failures are only logged; the user sees no message.
                    logger.error("", e);
                }
            } catch (JRException | IOException e) {
                // Fill and export errors, and errors from closing the template stream, are
                // likewise only logged.
                logger.error("", e);
            }
        }
    }

    /**
     * Source of the name, type, power and serial numbers; it is read again inside finish while
     * rows are built.
     */
    private final Injector injector;
    private static final Logger logger = LoggerFactory.getLogger(ReportDialog.class);
    private JButton okButton;
    private JButton cancelButton;
    private Box.Filler spacer;
    private JPanel operatorPanel;
    private JLabel nameLabel;
    private JTextField phoneField;
    private JTextField operatorField;
    private JLabel phoneLabel;
    private JPanel serialPanel;
    private JLabel serialLabel2;
    private JLabel serialLabel4;
    private JLabel serialLabel3;
    private JLabel serialLabel1;
    private JTextField serialField1;
    /**
     * Checkboxes 1 to 4 map one-to-one to channel indexes 1 to 4 in finish.
     */
    private JCheckBox checkStage1;
    private JTextField serialField2;
    private JCheckBox checkStage2;
    private JTextField serialField3;
    private JCheckBox checkStage3;
    private JTextField serialField4;
    private JCheckBox checkStage4;
    private JLabel infoLabel;
}
