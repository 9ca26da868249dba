/*
 * Shows a modal form for the operator's phone, the operator's name and the pump serial number,
 * pre-filled from stored settings, and then prints the pump test results. Execute, Cancel, Escape
 * and the window close box all go through finishDialog, which stores 0 or 1 in the public result
 * field. On 1 the entered values are saved as settings first. Then each row of PumpTest.data
 * becomes a map of report fields, a compiled Jasper template is picked by pump producer and type,
 * and the filled report is exported to a PDF under "reports" and opened.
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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
import javax.swing.JButton;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.SwingHelper;
import ui.pump.Pump;
import ui.pump.PumpTest;

public class PrintPreparationDialog extends JDialog implements ActionListener, FocusListener, WindowListener {

	private final Pump pump;
	private JButton cancelButton;
    private JTextField phoneField;
    private JTextField operatorField;
    private JTextField serialField;
    private Box.Filler filler;
    private JLabel phoneLabel;
    private JLabel nameLabel;
    private JPanel operatorPanel;
    private JPanel serialPanel;
    private JLabel infoLabel;
    private JButton jButton1;
	/**
	 * 0 means cancelled and 1 means confirmed; finishDialog sets it before the dialog is disposed,
	 * so a caller can read it after the dialog closes.
	 */
	public int result = 0;

	private static final Logger logger = LoggerFactory.getLogger(PrintPreparationDialog.class);

	/**
	 * pumpSerialNum takes precedence over the stored PUMP_SN setting for the serial field (see the
	 * end of the constructor).
	 */
	public PrintPreparationDialog(Frame parent, Pump pump, String pumpSerialNum) {
		super(parent, true);
		this.pump = pump;

        jButton1 = new JButton();
        cancelButton = new JButton();
        // The unbounded maximum width, together with weightx 1.0 below, lets the filler take up
        // all spare width, so the two buttons sit at the right edge.
        filler = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        operatorPanel = new JPanel();
        nameLabel = new JLabel();
        phoneField = new JTextField();
        operatorField = new JTextField();
        phoneLabel = new JLabel();
        serialPanel = new JPanel();
        serialField = new JTextField();
        infoLabel = new JLabel();

        setAlwaysOnTop(true);
        // APPLICATION_EXCLUDE keeps this dialog usable even when other application-modal dialogs
        // are open, and TOOLKIT_MODAL blocks input to every other window of the same toolkit while
        // it is shown.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
        addWindowListener(this);

        GridBagLayout thisLayout = new GridBagLayout();
        // Zero-width columns alternate with 5-pixel spacer columns: the filler spans columns 0–4,
        // and Execute and Cancel use the real columns 6 and 8.
        thisLayout.columnWidths = new int[]{0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
        // The same spacing applies to rows: operator panel in row 0, pump label in row 2, serial
        // panel in row 4 and buttons in row 6.
        thisLayout.rowHeights = new int[]{0, 5, 0, 5, 0, 5, 0};
        getContentPane().setLayout(thisLayout);

        jButton1.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
        jButton1.setText("Выполнить");
        jButton1.addActionListener(this);
        GridBagConstraints jButton1Constraints = new GridBagConstraints();
        jButton1Constraints.gridx = 6;
        jButton1Constraints.gridy = 6;
        jButton1Constraints.insets = new Insets(6, 6, 6, 6);
        getContentPane().add(jButton1, jButton1Constraints);
        // Pressing Enter in any field triggers Execute, which saves the settings and builds the
        // report.
        getRootPane().setDefaultButton(jButton1);

        cancelButton.setIcon(new ImageIcon(getClass().getResource("/resources/dialog-cancel.png")));
        cancelButton.setText("Отменить");
        cancelButton.addActionListener(this);
        GridBagConstraints cancelButtonConstraints = new GridBagConstraints();
        cancelButtonConstraints.gridx = 8;
        cancelButtonConstraints.gridy = 6;
        cancelButtonConstraints.insets = new Insets(6, 6, 6, 6);
        getContentPane().add(cancelButton, cancelButtonConstraints);

        GridBagConstraints fillerConstraints = new GridBagConstraints();
        fillerConstraints.gridx = 0;
        fillerConstraints.gridy = 6;
        fillerConstraints.gridwidth = 5;
        fillerConstraints.fill = GridBagConstraints.HORIZONTAL;
        fillerConstraints.anchor = GridBagConstraints.LINE_START;
        fillerConstraints.weightx = 1.0;
        fillerConstraints.insets = new Insets(6, 6, 6, 6);
        getContentPane().add(filler, fillerConstraints);

        operatorPanel.setBorder(BorderFactory.createTitledBorder("Оператор"));
        operatorPanel.setLayout(new GridBagLayout());

        nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        nameLabel.setText("Имя");
        GridBagConstraints nameLabelConstraints = new GridBagConstraints();
        nameLabelConstraints.gridx = 0;
        nameLabelConstraints.gridy = 1;
        nameLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
        nameLabelConstraints.anchor = GridBagConstraints.LINE_END;
        nameLabelConstraints.insets = new Insets(3, 3, 3, 3);
        operatorPanel.add(nameLabel, nameLabelConstraints);

        // The phone field goes in row 0 and the name field in row 1, so phone shows above name
        // even though it is added first; the labels use the same rows.
        phoneField.addFocusListener(this);
        GridBagConstraints phoneFieldConstraints = new GridBagConstraints();
        phoneFieldConstraints.gridx = 1;
        phoneFieldConstraints.gridy = 0;
        phoneFieldConstraints.gridwidth = 5;
        phoneFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        phoneFieldConstraints.weightx = 1.0;
        phoneFieldConstraints.insets = new Insets(3, 3, 3, 3);
        operatorPanel.add(phoneField, phoneFieldConstraints);

        operatorField.addFocusListener(this);
        GridBagConstraints operatorFieldConstraints = new GridBagConstraints();
        operatorFieldConstraints.gridx = 1;
        operatorFieldConstraints.gridy = 1;
        operatorFieldConstraints.gridwidth = 5;
        operatorFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        operatorFieldConstraints.weightx = 1.0;
        operatorFieldConstraints.insets = new Insets(3, 3, 3, 3);
        operatorPanel.add(operatorField, operatorFieldConstraints);

        phoneLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        phoneLabel.setText("Телефон");
        GridBagConstraints phoneLabelConstraints = new GridBagConstraints();
        phoneLabelConstraints.gridx = 0;
        phoneLabelConstraints.gridy = 0;
        phoneLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
        phoneLabelConstraints.anchor = GridBagConstraints.LINE_END;
        phoneLabelConstraints.insets = new Insets(3, 3, 3, 3);
        operatorPanel.add(phoneLabel, phoneLabelConstraints);

        GridBagConstraints operatorPanelConstraints = new GridBagConstraints();
        operatorPanelConstraints.gridx = 0;
        operatorPanelConstraints.gridy = 0;
        operatorPanelConstraints.gridwidth = 11;
        operatorPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(operatorPanel, operatorPanelConstraints);

        serialPanel.setBorder(BorderFactory.createTitledBorder("Серийный номер насоса:"));
        serialPanel.setLayout(new GridBagLayout());

        serialField.addFocusListener(this);
        GridBagConstraints serialFieldConstraints = new GridBagConstraints();
        serialFieldConstraints.gridx = 1;
        serialFieldConstraints.gridy = 0;
        serialFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        serialFieldConstraints.weightx = 1.0;
        serialFieldConstraints.insets = new Insets(3, 3, 3, 3);
        serialPanel.add(serialField, serialFieldConstraints);

        GridBagConstraints serialPanelConstraints = new GridBagConstraints();
        serialPanelConstraints.gridx = 0;
        serialPanelConstraints.gridy = 4;
        serialPanelConstraints.gridwidth = 11;
        serialPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(serialPanel, serialPanelConstraints);

        infoLabel.setFont(infoLabel.getFont().deriveFont(infoLabel.getFont().getStyle() | Font.BOLD));
        infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The placeholder text is replaced near the end of the constructor by the pump's producer
        // and name.
        infoLabel.setText("jLabel1");
        GridBagConstraints infoLabelConstraints = new GridBagConstraints();
        infoLabelConstraints.gridx = 0;
        infoLabelConstraints.gridy = 2;
        infoLabelConstraints.gridwidth = 11;
        infoLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(infoLabel, infoLabelConstraints);


        // pack() at the end of the constructor resizes to the preferred size, so this fixed size
        // only affects the screen-centred position computed on the next line.
        setSize(new Dimension(383, 291));
        setLocationRelativeTo(null);
        setTitle("Подгодовка к печати результатов тестирования:");
        
		String actionName = "cancel";
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape cancel whichever text field has focus.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(stroke, actionName);
		getRootPane().getActionMap().put(actionName, new AbstractAction() {
			
			@Override
			public final void actionPerformed(ActionEvent e) {
				finishDialog(0);
			}
		});

		
		// manufacturers is indexed by the raw producer value, while the report code below indexes
		// Pump.pumpProducer with producer minus 1.
		infoLabel.setText(SwingHelper.manufacturers[pump.getProducer()] + " " + pump.getName());
		
		// A stored value is copied into its field only when it is non-null and non-empty;
		// otherwise the field stays blank.
		if(DatabaseManager2.getSetting("COMPANY_PHONE") != null && !DatabaseManager2.getSetting("COMPANY_PHONE").isEmpty()){
			phoneField.setText(DatabaseManager2.getSetting("COMPANY_PHONE"));
		}
		if(DatabaseManager2.getSetting("OPER_NAME") != null && !DatabaseManager2.getSetting("OPER_NAME").isEmpty()){
			operatorField.setText(DatabaseManager2.getSetting("OPER_NAME"));
		}
		if(DatabaseManager2.getSetting("PUMP_SN") != null && !DatabaseManager2.getSetting("PUMP_SN").isEmpty()){
			serialField.setText(DatabaseManager2.getSetting("PUMP_SN"));
		}
		
		// This runs after the PUMP_SN pre-fill, so the value passed in always replaces the stored
		// serial number.
		serialField.setText(pumpSerialNum);
		
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// All three fields are saved as settings, even when empty, before the report is built, so
		// the next dialog is pre-filled with these values.
		if (e.getSource() == jButton1) {
			DatabaseManager2.setSetting("COMPANY_PHONE", phoneField.getText());
			DatabaseManager2.setSetting("OPER_NAME", operatorField.getText());
			DatabaseManager2.setSetting("PUMP_SN", serialField.getText());
		    
			finishDialog(1);
		}
		else if (e.getSource() == cancelButton) {
			finishDialog(0);
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		
		// All three fields select their whole text on focus, so typing replaces the old value.
		if (e.getSource() == serialField) {
			SwingHelper.selectAllOnFocus(e);
		}
		else if (e.getSource() == phoneField) {
			SwingHelper.selectAllOnFocus(e);
		}
		else if (e.getSource() == operatorField) {
			SwingHelper.selectAllOnFocus(e);
		}
		
	}

	@Override
	public void focusLost(FocusEvent e) {		
	}

	@Override
	public void windowActivated(WindowEvent e) {		
	}

	@Override
	public void windowClosed(WindowEvent arg0) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// The close box counts as cancel; finishDialog hides and disposes the dialog itself.
		if (e.getSource() == this) {
			finishDialog(0);
		}
	}

	@Override
	public void windowDeactivated(WindowEvent e) {		
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {		
	}

	@Override
	public void windowIconified(WindowEvent arg0) {		
	}

	@Override
	public void windowOpened(WindowEvent arg0) {
	}
	
	/**
	 * The dialog is hidden and disposed before the report is generated, so it disappears at once;
	 * the text fields are still read afterwards to fill the report. Only result 1 produces a
	 * report.
	 */
	private void finishDialog(int result) {
		this.result = result;

		setVisible(false);
		dispose();

		if (1 == result) {
			try {
				// One map per test row; the keys are the field names the Jasper templates read.
				List<Map<String, ?>> reportList = new ArrayList<Map<String, ?>>();
			    Map<String, String> map;
			    
				for(PumpTest pt : PumpTest.data){
					
					map = new HashMap<String, String>();
					map.put("NO", pt.getItem().toString());
			    	map.put("TEST_NAME", pt.getName()); 
			    	// Null or zero prints "---". %.0f rounds, e.g. speed 1500.6 gives "1501".
			    	// Format calls use the default locale, so a %.1f value such as 1.25 amperes
			    	// can appear as "1.3" or "1,3".
			    	map.put("SPEED", pt.getSpeed()==null || pt.getSpeed()==0 ? "---" : String.format("%.0f", pt.getSpeed()));
			    	map.put("PRESSURE", pt.getPressure()==null || pt.getPressure() == 0 ? "---" : String.format("%.0f", pt.getPressure()));
			    	map.put("VALVE_NO", pt.getValveNo()==null || pt.getValveNo() == 0 ? "---" : String.valueOf(pt.getValveNo()));
			    	map.put("ANGLE1", pt.getAngle1()==null || pt.getAngle1() == 0 ? "---" : pt.getAngle1().toString());
			    	map.put("ANGLE2", pt.getAngle2()==null || pt.getAngle2() == 0 ? "---" : pt.getAngle2().toString());
			    	map.put("DMV1", pt.getDmv1()==null || pt.getDmv1() == 0 ? "---" : String.format("%.0f", pt.getDmv1()));
			    	map.put("DMV2", pt.getDmv2()==null || pt.getDmv2() == 0 ? "---" : String.format("%.0f", pt.getDmv2()));
			    	map.put("ZME_A", pt.getAmperage()==null || pt.getAmperage() == 0 ? "---" : String.format("%.1f", pt.getAmperage()));
			    	map.put("ZME_F", pt.getFrequency()==null || pt.getFrequency() == 0 ? "---" : String.format("%.0f", pt.getFrequency()));
			    	// "+" only when EAV equals exactly 1; null or any other value prints "-".
			    	map.put("EAV", pt.getEav()==null || pt.getEav()!=1 ? "-" : "+");	    
			    	// Quantity columns print an empty string instead of "---" when null or zero.
			    	map.put("R_LH_N", pt.getQuantRail()==null || pt.getQuantRail()==0 ? "" : String.format("%.0f", pt.getQuantRail()));	    
			    	map.put("R_LH_V", pt.getQuantRailVar()==null || pt.getQuantRailVar()==0 ? "" : String.format("%.0f", pt.getQuantRailVar()));
			    	map.put("P_LH_N", pt.getQuantPump()==null || pt.getQuantPump()==0 ? "" : String.format("%.0f", pt.getQuantPump()));
			    	map.put("P_LH_V", pt.getQuantPumpVar()==null || pt.getQuantPumpVar()==0 ? "" : String.format("%.0f", pt.getQuantPumpVar()));

			    	// Results are only checked for null, so a result of zero prints as "0.0".
			    	map.put("R_LH", pt.getResult1()==null ? "---" : String.format("%.1f", pt.getResult1()));
			    	map.put("P_LH", pt.getResult2()==null ? "---" : String.format("%.1f", pt.getResult2()));
			    	
			    	// The header values are copied into every row as fields, because the report is
			    	// filled with an empty parameter map and can only read them from the data
			    	// source.
			    	map.put("P_PUMP", "Насос: " + pump.getName());
			    	map.put("P_METER_NAME", "Стенд: " + 
			    			(DatabaseManager2.getSetting("METER_NAME") == null ? "" : DatabaseManager2.getSetting("METER_NAME")));
			    				    	
			    	map.put("P_COMPANY_NAME", DatabaseManager2.getSetting("COMPANY_NAME"));

			    	map.put("P_PHONE", "Телефон: " + phoneField.getText());	    	
					map.put("P_OPER_NAME", "Оператор:  " + operatorField.getText());	    	
					map.put("P_DATA", "Дата: " + new SimpleDateFormat("dd.MM.yyyy").format(new Date()));	    	
					map.put("P_SERIAL_NUM", "№: " + serialField.getText());	    	
					
				    reportList.add(map);				
				}
				
				// With no test rows nothing is exported, but result stays 1 and the settings are
				// already saved.
				if(reportList.isEmpty())
					return;
				
				JRMapCollectionDataSource JRdataSource = new JRMapCollectionDataSource(reportList);
				
		    	String fileName = "";
		    	// Producer and type are 1-based codes, hence the minus 1 when indexing the name
		    	// tables.
		    	String s1 = Pump.pumpProducer[pump.getProducer()-1];
		    	String s2 = Pump.pumpType[pump.getProducer()-1][pump.getType()-1];
		    		
		    	// DENSO HP0 maps to 0, BOSCH CP1 to 1, BOSCH CP2 to 2, and any other pair to 3.
		    	// The switch below sends both 1 and 3 to the TestPump134 template.
		    	int type = s1.equals("DENSO") && s2.equals("HP0") ? 0 : s1.equals("BOSCH") && s2.equals("CP1") ? 1 : s1.equals("BOSCH") && s2.equals("CP2") ? 2 : 3;
		    			    			    						
		    	switch(type){
			    	case 0: fileName = "TestPumpHP0"; break;
			    	case 1: fileName = "TestPump134"; break;
			    	case 2: fileName = "TestPumpCP2"; break;
			    	default: fileName = "TestPump134";
		    	}

		    	JasperPrint print;
		    	// The compiled template is loaded from the classpath, and try-with-resources
		    	// closes the stream once the report is filled.
		    	try (InputStream reportStream = getClass().getResourceAsStream("/resources/" + fileName + ".jasper")) {
		    		print = JasperFillManager.fillReport(reportStream, new HashMap<String, Object>(), JRdataSource);
		    	}
		    				    	
		    	// create the reports folder if it does not exist
		    	try{	
		    		// Only the parent of the dummy path is used: mkdirs creates "reports" relative
		    		// to the working directory, and no tmp.txt file is written.
		    		new File("reports/tmp.txt").getParentFile().mkdirs();
		    		
			    	// The name has minute precision, e.g. a pump named X exported at 14:07 goes to
			    	// "reports/X-yyyyMMdd-1407.pdf"; a second export in the same minute targets
			    	// the same path.
			    	String pdfFile = "reports/" + pump.getName() + "-" + new SimpleDateFormat("yyyyMMdd-HHmm").format(new Date()) + ".pdf";

			    	JasperExportManager.exportReportToPdfFile(print, pdfFile);				    	
			    	// Opens the PDF with the system's default viewer.
			    	Desktop.getDesktop().open(new File(pdfFile));				    	
		    	}
				catch(IOException io){
		    		// Logs an IOException from opening the file here, so the report is still
		    		// considered produced.
		    		logger.error("", io);		    		
		    	}
		    	
			} catch (JRException | IOException e) {
				// Catches JRException from filling or exporting and IOException from closing the
				// template stream; each is only logged, and the dialog is already closed.
				logger.error("", e);
			}
		}
	}	
}
