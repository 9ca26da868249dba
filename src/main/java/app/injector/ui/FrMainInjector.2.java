package app.injector.ui;

import eu.hansolo.steelseries.extras.Led;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.DatabaseManager2;
import app.device.PumpController;
import app.ui.CheckBoxCellRenderer;
import app.ui.DecimalCellRenderer;
import app.ui.FilteredInjectorModel;
import app.ui.Injector;
import app.ui.InjectorType;
import app.ui.IntegerCellRenderer;
import app.ui.SwingHelper;
import app.ui.TestPlan;
import app.ui.TextCellRenderer;
import ui.gaure.DutyDRV;
import ui.gaure.Power;
import ui.gaure.PressureGauge;
import ui.gaure.TemperatureTank;

// Main window of the injector test stand: injector list, test plan table,
// per-channel gauges and stand status indicators.
public class FrMainInjector extends JFrame {

    private static final Logger LOGGER = LoggerFactory.getLogger( FrMainInjector.class );
    private final ProgressGauge[] channelPanels;
    private final JCheckBox[] channelChecks;
    private final JTextField[] serialFields;
    private int channelCount = 4;
    private boolean initialized = false;
    private boolean pending = false;
    boolean running;
    private boolean saved;
    private int[] selectedChannels;
    private boolean autoStart;
    private MenuHolder menuHolder;
    private InjectorTestWorker testWorker;
    private boolean updatingControls;
    private JButton connectButton;
    private JButton stopButton;
    JButton startButton2;
    private JButton pauseButton;
    private JButton resetButton;
    private JButton reportButton;
    private JButton printButton;
    private JCheckBox blowingCheck;
    private JComboBox resultCombo;
    private JComboBox baudCombo;
    private JComboBox openTypeCombo;
    private JComboBox piezoCombo;
    private JComboBox powerCombo;
    private JComboBox cmbProfile;
    private JComboBox valveCombo;
    private JCheckBox warmingCheck;
    private JSpinner frequencySpinner;
    private JTextField serialField1;
    private JTextField serialField2;
    private JTextField serialField3;
    private JTextField serialField4;
    private DutyDRV dutyDriver;
    private JCheckBox chkLog;
    private JCheckBox chkAlarm;
    private JCheckBox autoBox;
    private JCheckBox chkVerbose;
    private JLabel statusLabel;
    private JPanel mainPanel;
    private JPanel controlPanel;
    private JPanel channelsPanel;
    private JPanel statusPanel;
    private JScrollPane injectorScrollPane;
    private JLabel endDotLabel;
    private JLabel infoLabel;
    private JLabel hintLabel;
    private JLabel focusLabel;
    private JLabel errorLabel;
    private JLabel counterLabel;
    private JLabel dotsLabel;
    private JLabel testStateLabel;
    private Led greenLed8;
    private Led greenLed9;
    private Led greenLed10;
    private Led greenLed11;
    private Led greenLed12;
    private Led greenLed13;
    private Led greenLed14;
    private Led greenLed15;
    private Led firstLed;
    private Led blueLed;
    private Led greenLed1;
    private Led greenLed2;
    private Led greenLed3;
    private Led greenLed4;
    private Led greenLed5;
    private Led greenLed6;
    private JList injectorList;
    private JMenu fontSizeMenu;
    private JMenuItem deleteKRMenuItem;
    private JMenuItem deleteERMenuItem;
    private JMenuItem addERMenuItem;
    private JMenuItem testDataMenuItem;
    private JMenuItem connectionMenuItem;
    private JMenuItem extItem;
    private JMenuItem menuTools;
    private JMenuItem editKRMenuItem;
    private JMenuItem editERMenuItem;
    private static final PumpController controller = new PumpController();
    private PnManualInjector manualPanel;
    private ProgressGauge channelPanel1;
    private ProgressGauge channelPanel2;
    private ProgressGauge channelPanel3;
    private ProgressGauge channelPanel4;
    private PressureGauge lcdPanel;
    private JRadioButton portRadio1;
    private JRadioButton portRadio2;
    private JPopupMenu.Separator fileSeparator1;
    private JPopupMenu.Separator fileSeparator2;
    private JSplitPane mainSplit;
    private JTable injectorTable;
    private TemperatureTank temperatureTank;
    private Power power;
    private JTextField txtProductName;
    private final ListModel<Injector> injectorList2;
    private final FilteredInjectorModel injectorFilterModel;
    final ChannelTableModel injectorTableModel;
    private List<Integer> powerValues;
    private final DefaultComboBoxModel frequencyModel;
    private List<InjectorType> openTypes;
    private final DefaultComboBoxModel groupModel;
    private String filterText;
    private List<ResultEntry> channels;
    private final DefaultComboBoxModel channelModel;

    // Keeps the check-column header in step with the row check boxes.
    final class HeaderCheckListener implements TableModelListener {

        private final JTable table;

        public HeaderCheckListener(final JTable table) {
            this.table = table;
        }

        @Override
        public final void tableChanged(final TableModelEvent l) {
            if ( l.getType() == TableModelEvent.UPDATE && table.convertColumnIndexToModel( l.getColumn() ) == 0 ) {
                int selected = 0;
                for ( int i = 0; i < table.getRowCount(); ++i ) {
                    if ( ( Boolean ) table.getValueAt( i, l.getColumn() ) ) {
                        ++selected;
                    }
                }
                table.getColumnModel().getColumn( l.getColumn() ).setHeaderValue( selected > 0 );
            }
            table.getTableHeader().repaint();
        }

    }

    // Paints the given check box, selected while any table row is checked.
    final class CheckBoxIcon
            implements Icon {

        private final JCheckBox checkBox;

        public CheckBoxIcon(final JCheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public final int getIconWidth() {
            return this.checkBox.getPreferredSize().width;
        }

        @Override
        public final int getIconHeight() {
            return this.checkBox.getPreferredSize().height;
        }

        @Override
        public final void paintIcon(final Component component, final Graphics graphics, final int x, final int y) {
            int selected = 0;
            for ( int i = 0; i < injectorTableModel.getRowCount(); ++i ) {
                if ( ( Boolean ) injectorTableModel.getValueAt( i, 0 ) ) {
                    ++selected;
                }
            }
            checkBox.getModel().setSelected( selected > 0 );

            SwingUtilities.paintComponent( graphics, this.checkBox, ( Container ) component, x, y,
                    getIconWidth(), getIconHeight() );
        }

    }

    public FrMainInjector() {
        super();
        this.running = false;
        this.saved = false;
        this.selectedChannels = new int[0];
        this.autoStart = false;
        this.menuHolder = null;
        this.testWorker = null;
        this.updatingControls = true;
        this.injectorList2 = new FrMainInjectorClosure16();
        this.injectorFilterModel = new FilteredInjectorModel( this.injectorList2 );
        this.injectorTableModel = new ChannelTableModel( ( byte ) 0 );
        this.powerValues = new ArrayList<>();
        this.frequencyModel = new DefaultComboBoxModel() {
            @Override
            public final Object getElementAt( final int index ) {
                return FrMainInjector.this.powerValues.get( index );
            }

            @Override
            public final int getSize() {
                return FrMainInjector.this.powerValues.size();
            }
        };
        this.openTypes = new ArrayList<>();
        this.groupModel = new DefaultComboBoxModel() {
            @Override
            public final Object getElementAt( final int index ) {
                return FrMainInjector.this.openTypes.get( index );
            }

            @Override
            public final int getSize() {
                return FrMainInjector.this.openTypes.size();
            }
        };
        this.filterText = "";
        this.channels = new ArrayList<>();
        this.channelModel = new DefaultComboBoxModel() {
            @Override
            public final Object getElementAt( final int index ) {
                return FrMainInjector.this.channels.get( index ).label;
            }

            @Override
            public final int getSize() {
                return FrMainInjector.this.channels.size();
            }
        };
        setTitle( String.format( "CR Monitor (%s)", SwingHelper.getVersionString() ) );
        if ( DatabaseManager2.getSetting( "CHANEL_COUNT" ) == null || DatabaseManager2.getSetting( "CHANEL_COUNT" ).isEmpty() || DatabaseManager2.getSetting( "CHANEL_COUNT" ).contains( "1" ) ) {
            this.channelCount = 1;
        }
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public final void run() {
                if ( controller.checkStandConnection() ) {
                    controller.readVersion();
                    if ( controller.getTimestamp() > 0L ) {
                        FrMainInjector.this.setTitle( String.format( "CR Monitor (%s)", SwingHelper.getVersionString() ) + " " + String.format( "%.3f", ( double ) controller.getTimestamp() / 1000.0 ).replace( FrMainInjector.this.filterText, FrMainInjector.this.filterText ).replace( ",", "." ) );
                    } else {
                        FrMainInjector.this.setTitle( String.format( "CR Monitor (%s)", SwingHelper.getVersionString() ) );
                    }
                    controller.requestPressure();
                    try {
                        Thread.sleep( 50L );
                    } catch ( final InterruptedException ex1 ) {
                    }
                    if ( controller.channelMap[ 0 ] != 0 && controller.channelMap[ 1 ] != 0 ) {
                        if ( DatabaseManager2.getSetting( "PRESSURE_SENSOR_PRODUCER" ) != null && !DatabaseManager2.getSetting( "PRESSURE_SENSOR_PRODUCER" ).isEmpty() && DatabaseManager2.getSetting( "PRESSURE_SENSOR_PRESSURE" ) != null && !DatabaseManager2.getSetting( "PRESSURE_SENSOR_PRESSURE" ).isEmpty() ) {
                            controller.setPressureSensor( DatabaseManager2.getSetting( "PRESSURE_SENSOR_PRODUCER" ), Integer.valueOf( DatabaseManager2.getSetting( "PRESSURE_SENSOR_PRESSURE" ) ) );
                            controller.requestPressure();
                        }
                    } else if ( DatabaseManager2.getSetting( "PRESSURE_SENSOR" ) != null && !DatabaseManager2.getSetting( "PRESSURE_SENSOR" ).isEmpty() ) {
                        controller.setPressureSensorRange( Integer.valueOf( DatabaseManager2.getSetting( "PRESSURE_SENSOR" ) ) );
                    }
                    if ( DatabaseManager2.getSetting( "TEMP_HEATER" ) != null && !DatabaseManager2.getSetting( "TEMP_HEATER" ).isEmpty() && DatabaseManager2.getSetting( "TEMP_COOLER" ) != null && !DatabaseManager2.getSetting( "TEMP_COOLER" ).isEmpty() ) {
                        controller.sendHeaterFanParams( Integer.valueOf( DatabaseManager2.getSetting( "TEMP_HEATER" ) ), Integer.valueOf( DatabaseManager2.getSetting( "TEMP_COOLER" ) ) );
                    }
                    if ( DatabaseManager2.getSetting( "PUMP_ROTATION" ) != null && !DatabaseManager2.getSetting( "PUMP_ROTATION" ).isEmpty() ) {
                        controller.sendRotation( Integer.valueOf( DatabaseManager2.getSetting( "PUMP_ROTATION" ) ) );
                    }
                    controller.setControlType( 1 );
                    if ( DatabaseManager2.getSetting( "ENGINE_FACTOR" ) != null && !DatabaseManager2.getSetting( "ENGINE_FACTOR" ).isEmpty() ) {
                        controller.setEngineFactor( Integer.valueOf( DatabaseManager2.getSetting( "ENGINE_FACTOR" ) ) );
                    } else {
                        controller.setEngineFactor( 4 );
                    }
                    controller.busy = false;
                    controller.active2 = true;
                    controller.active = true;
                    controller.setSuspended( false );
                } else {
                    LOGGER.error( "Порт недоступен!" );
                }
            }
        } );
        this.initComponents();
        final boolean b = Files.isDirectory( Paths.get( "./testData" ) );
        this.testDataMenuItem.setVisible( b );
        this.menuTools.setVisible( b );
        this.fileSeparator1.setVisible( b );
        this.fileSeparator2.setVisible( b );
        this.manualPanel.controller = controller;
        this.manualPanel.initControls();
        this.manualPanel.initListeners();
        this.manualPanel.loadValues();
        this.manualPanel.updateState();
        this.manualPanel.sourceButton = this.startButton2;
        this.manualPanel.checkButton.addActionListener( new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent event) {
                FrMainInjector.checkInjector( FrMainInjector.this );
            }
        } );
        this.manualPanel.selectButton.addActionListener( new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent event) {
                FrMainInjector.selectInjector( FrMainInjector.this );
            }
        } );
        final JTextField textField = ( ( JSpinner.NumberEditor ) this.frequencySpinner.getEditor() ).getTextField();
        textField.setFont( this.frequencySpinner.getEditor().getFont().deriveFont( this.frequencySpinner.getEditor().getFont().getStyle() | 1, this.frequencySpinner.getEditor().getFont().getSize() + 2 ) );
        this.frequencySpinner.addChangeListener( new ChangeListener() {
            @Override
            public final void stateChanged(final ChangeEvent event) {
                if ( updatingControls ) {
                    return;
                }
                if ( FrMainInjector.this.injectorTable.getSelectedRow() >= 0 )
                    TestPlan.data.get( FrMainInjector.this.injectorTable.convertRowIndexToModel( FrMainInjector.this.injectorTable.getSelectedRow() ) ).setFrequency( ( Integer ) FrMainInjector.this.frequencySpinner.getValue() );
            }
        } );

        this.powerCombo.setModel( frequencyModel );
        SwingHelper.setupManufacturerCombo( this.powerCombo );
        this.powerCombo.setEditable( false );

        ((JTextField)this.powerCombo.getEditor().getEditorComponent()).setDisabledTextColor( Color.BLACK );
        this.powerCombo.setRenderer( new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent( final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus ) {

                final JLabel label = (JLabel)super.getListCellRendererComponent( list, value == null ? "" : value, index, isSelected, cellHasFocus );
                String power;
                if ( !(power = value == null ? "" : SwingHelper.lookupIsaValue( (Injector)injectorList.getSelectedValue(), value.toString() )).isEmpty() ) {
                    power = " ("+power+")";
                }
                label.setText( (value == null ? "" : value.toString())+power );
                label.setOpaque( true );
                if ( isSelected ) {
                    label.setBackground( new Color( UIManager.getColor( "ComboBox:\"ComboBox.listRenderer\"[Selected].background" ).getRGB() ) );
                    label.setForeground( new Color( UIManager.getColor( "ComboBox:\"ComboBox.listRenderer\"[Selected].textForeground" ).getRGB() ) );
                } else {
                    label.setBackground( new Color( UIManager.getColor( "ComboBox:\"ComboBox.listRenderer\".background" ).getRGB() ) );
                    label.setForeground( new Color( UIManager.getColor( "ComboBox.foreground" ).getRGB() ) );
                }
                return label;
            }

            @Override
            public void setBackground(Color color) {
                super.setBackground( color );
            }

            @Override
            public void setForeground( Color fg ) {
                super.setForeground( Color.black );
            }
        } );
        this.piezoCombo.setModel( new DefaultComboBoxModel<>( SwingHelper.injectorTypes ) );
        this.piezoCombo.setRenderer( new FrMainInjectorClosure2() );
        this.openTypeCombo.setModel( groupModel );
        this.openTypeCombo.setRenderer( new FrMainInjectorClosure3() );
        this.cmbProfile.setSelectedIndex( 1 );
        this.injectorTable.setDefaultRenderer( Boolean.class, new CheckBoxCellRenderer() );
        ( ( JComponent ) this.injectorTable.getDefaultRenderer( Boolean.class ) ).setOpaque( true );
        this.injectorTable.setDefaultRenderer( String.class, new TextCellRenderer() );
        this.injectorTable.setDefaultRenderer( Integer.class, new IntegerCellRenderer() );
        this.injectorTable.setDefaultRenderer( Double.class, new DecimalCellRenderer() );
        final HeaderCheckBoxRenderer headerCheckBoxRenderer = new HeaderCheckBoxRenderer( this.injectorTable.getTableHeader() );
        this.injectorTable.getColumnModel().getColumn( 0 ).setHeaderRenderer( headerCheckBoxRenderer );
        this.injectorTable.getModel().addTableModelListener( new HeaderCheckListener( this.injectorTable ) );

        SwingHelper.restoreFrameState(this);

        this.injectorTable.getColumnModel().getColumn( 1 ).setHeaderValue( "<html><b>№" );
        this.injectorTable.getColumnModel().getColumn( 2 ).setHeaderValue( "<html><b>Тест" );
        this.injectorTable.getColumnModel().getColumn( 3 ).setHeaderValue( "<html><b>Давление" );
        this.injectorTable.getColumnModel().getColumn( 4 ).setHeaderValue( "<html><b>Время" );
        this.injectorTable.getColumnModel().getColumn( 5 ).setHeaderValue( "<html><b>Налив" );
        this.injectorTable.getColumnModel().getColumn( 6 ).setHeaderValue( "<html><b>Допуск" );
        this.injectorTable.getColumnModel().getColumn( 7 ).setHeaderValue( "<html><b>Кондиционирование" );
        this.injectorTable.getColumnModel().getColumn( 8 ).setHeaderValue( "<html><b>Ф1" );
        this.injectorTable.getColumnModel().getColumn( 9 ).setHeaderValue( "<html><b>Ф2" );
        this.injectorTable.getColumnModel().getColumn( 10 ).setHeaderValue( "<html><b>Ф3" );
        this.injectorTable.getColumnModel().getColumn( 11 ).setHeaderValue( "<html><b>Ф4" );
        final DecimalCellRenderer tableCellRenderer = new DecimalCellRenderer() {

            @Override
            public final Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
                final Component tableCellRendererComponent = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
                if ( value != null && tableCellRendererComponent instanceof JFormattedTextField && value instanceof Number ) {
                    final JFormattedTextField formattedTextField;
                    ( formattedTextField = ( JFormattedTextField ) tableCellRendererComponent ).setText( value.toString() );

                    final Double rawFilling = TestPlan.data.get( table.convertRowIndexToModel( row ) ).getFilling();
                    final Double filling = rawFilling == null ? 0.0 : rawFilling;

                    final Double rawVariation = TestPlan.data.get( table.convertRowIndexToModel( row ) ).getVariation();
                    final Double variation = rawVariation == null ? 0.0 : rawVariation;

                    final Double cellValue = ( Double ) value;
                    Color foreground;
                    if ( TestPlan.data.size() > 0 && TestPlan.data.get( table.convertRowIndexToModel( row ) ).isWorking() ) {
                        foreground = ( cellValue < filling - variation ) ? Color.BLUE.brighter()
                                : ( cellValue > filling + variation ? Color.RED
                                                    : Color.GREEN.darker().darker() );
                    } else {
                        foreground = ( cellValue < filling - variation ? Color.BLUE.brighter()
                                                : ( cellValue > filling + variation ? Color.RED : Color.GREEN.darker() ) );
                    }
                    formattedTextField.setForeground( foreground );

                    if ( TestPlan.data.get( table.convertRowIndexToModel( row ) ).getName().contains( "ISA" ) ) {
                        final Injector injector = (Injector)injectorList.getSelectedValue();
                        if ( table.convertColumnIndexToModel( column ) == 8 && injector.getISAPower( 1 ) != null ) {
                            formattedTextField.setText( injector.getISAPower( 1 ).toString() + SwingHelper.lookupIsaValue( injector, injector.getISAPower( 1 ).toString() ) );
                        }
                        else if ( table.convertColumnIndexToModel( column ) == 9 && injector.getISAPower( 2 ) != null ) {
                            formattedTextField.setText( injector.getISAPower( 2 ).toString() + SwingHelper.lookupIsaValue( injector, injector.getISAPower( 2 ).toString() ) );
                        }
                        else if ( table.convertColumnIndexToModel( column ) == 10 && injector.getISAPower( 3 ) != null ) {
                            formattedTextField.setText( injector.getISAPower( 3 ).toString() + SwingHelper.lookupIsaValue( injector, injector.getISAPower( 3 ).toString() ) );
                        }
                        else if ( table.convertColumnIndexToModel( column ) == 11 && injector.getISAPower( 4 ) != null ) {
                            formattedTextField.setText( injector.getISAPower( 4 ).toString() + SwingHelper.lookupIsaValue( injector, injector.getISAPower( 4 ).toString() ) );
                        }
                    }
                }
                return tableCellRendererComponent;
            }
        };
        final JComboBox comboBox;
        ( comboBox = new JComboBox < >( SwingHelper.indexValues ) ).setEditable( true );
        AutoCompleteDecorator.decorate( comboBox, new FrMainInjectorClosure5() );
        this.injectorTable.getColumnModel().getColumn( 7 ).setCellEditor( new ComboBoxCellEditor( comboBox ) );
        ( ( ComboBoxCellEditor ) this.injectorTable.getColumnModel().getColumn( 7 ).getCellEditor() ).setClickCountToStart( 2 );
        this.injectorTable.getColumnModel().getColumn( 8 ).setCellRenderer( tableCellRenderer );
        this.injectorTable.getColumnModel().getColumn( 9 ).setCellRenderer( tableCellRenderer );
        this.injectorTable.getColumnModel().getColumn( 10 ).setCellRenderer( tableCellRenderer );
        this.injectorTable.getColumnModel().getColumn( 11 ).setCellRenderer( tableCellRenderer );
        this.injectorTable.getColumnModel().getColumn( 0 ).getModelIndex();

        if ( this.channelCount == 1 ) {
            this.injectorTable.getColumnModel().getColumn( this.injectorTable.convertColumnIndexToView(8) ).setHeaderValue( "Результат" );
            this.injectorTable.getColumnModel().removeColumn( this.injectorTable.getColumnModel().getColumn( this.injectorTable.convertColumnIndexToView(11) ) );
            this.injectorTable.getColumnModel().removeColumn( this.injectorTable.getColumnModel().getColumn( this.injectorTable.convertColumnIndexToView(10) ) );
            this.injectorTable.getColumnModel().removeColumn( this.injectorTable.getColumnModel().getColumn( this.injectorTable.convertColumnIndexToView(9) ) );
        }
        this.injectorTable.getColumnModel().removeColumn( this.injectorTable.getColumnModel().getColumn( this.injectorTable.convertColumnIndexToView(1) ) );
        this.injectorTable.setShowGrid( true );
        this.injectorTable.setShowHorizontalLines( true );
        this.injectorTable.setShowVerticalLines( true );

        SwingHelper.restoreSplitPane(this.mainSplit);
        final FrMainInjector owner = this;
        controller.addListener( new PropertyChangeListener() {
            @Override
            public final void propertyChange(final PropertyChangeEvent pc) {
                if ( !owner.initialized ) {
                    return;
                }
                final String propertyName = pc.getPropertyName();
                portRadio1.setSelected( controller.hotFlag );
                portRadio1.setText( controller.label != null && !controller.label.isEmpty() ? controller.label : "Порт" );
                portRadio2.setSelected( controller.checkStand );
                portRadio2.setSelected( controller.checkStand );

                owner.dutyDriver.setValue( controller.drvSealing );
                owner.lcdPanel.setGaugeValue( controller.realPressure );
                owner.temperatureTank.setValue( controller.heaterTemp );
                owner.channelPanel1.setTemperature( controller.fanTemp );
                owner.channelPanel2.setTemperature( controller.tankTemperature );
                owner.channelPanel3.setTemperature( controller.meterTemperature );
                owner.channelPanel4.setTemperature( controller.fourthHeaterTemp );
                owner.power.setValue( controller.dutyValue );
                if ( "injectorInduction".equals( propertyName ) ) {
                    owner.channelPanel1.setInductanceValue( controller.angleCache[ 0 ] );
                    owner.channelPanel2.setInductanceValue( controller.angleCache[ 1 ] );
                    owner.channelPanel3.setInductanceValue( controller.angleCache[ 2 ] );
                    owner.channelPanel4.setInductanceValue( controller.angleCache[ 3 ] );
                } else 
                if ( "bipDelphi".equals( propertyName ) ) {
                    owner.channelPanel1.setPressureValue( Integer.valueOf( controller.bipDelphi ) );
                } else if ( "calculateBIP".equals( propertyName ) ) {
                    owner.channelPanel1.setPressureValue( Integer.valueOf( controller.axisSpeed[ 0 ] ) );
                    owner.channelPanel2.setPressureValue( Integer.valueOf( controller.axisSpeed[ 1 ] ) );
                    owner.channelPanel3.setPressureValue( Integer.valueOf( controller.axisSpeed[ 2 ] ) );
                    owner.channelPanel4.setPressureValue( Integer.valueOf( controller.axisSpeed[ 3 ] ) );
                } else if ( "injectorType".equals( propertyName ) ) {
                    owner.chkLog.setEnabled( controller.axisPosition[ 0 ] >= 0 );
                    owner.chkAlarm.setEnabled( controller.axisPosition[ 1 ] >= 0 );
                    owner.autoBox.setEnabled( controller.axisPosition[ 2 ] >= 0 );
                    owner.chkVerbose.setEnabled( controller.axisPosition[ 3 ] >= 0 );
                    owner.chkLog.setForeground( owner.chkLog.isEnabled() ? Color.GREEN.darker().darker() : UIManager.getDefaults().getColor( "List[Disabled+Selected].textBackground" ) );
                    owner.chkAlarm.setForeground( owner.chkAlarm.isEnabled() ? Color.GREEN.darker().darker() : UIManager.getDefaults().getColor( "List[Disabled+Selected].textBackground" ) );
                    owner.autoBox.setForeground( owner.autoBox.isEnabled() ? Color.GREEN.darker().darker() : UIManager.getDefaults().getColor( "List[Disabled+Selected].textBackground" ) );
                    owner.chkVerbose.setForeground( owner.chkVerbose.isEnabled() ? Color.GREEN.darker().darker() : UIManager.getDefaults().getColor( "List[Disabled+Selected].textBackground" ) );
                    final JCheckBox chkLog = owner.chkLog;
                    final Object[] array = new Object[ 1 ];
                    array[ 0 ] = PumpController.getInjectorTypeName( controller.axisPosition[ 0 ] ).replaceAll( "BOSCH", "SOLENOID" ).replaceAll( "DENSO", "SOLENOID" );
                    chkLog.setText( String.format( "#1 %s", array ) );
                    final JCheckBox chkAlarm = owner.chkAlarm;
                    final Object[] array2 = new Object[ 1 ];
                    array2[ 0 ] = PumpController.getInjectorTypeName( controller.axisPosition[ 1 ] ).replaceAll( "BOSCH", "SOLENOID" ).replaceAll( "DENSO", "SOLENOID" );
                    chkAlarm.setText( String.format( "#2 %s", array2 ) );
                    final JCheckBox autoBox = owner.autoBox;
                    final Object[] array3 = new Object[ 1 ];
                    array3[ 0 ] = PumpController.getInjectorTypeName( controller.axisPosition[ 2 ] ).replaceAll( "BOSCH", "SOLENOID" ).replaceAll( "DENSO", "SOLENOID" );
                    autoBox.setText( String.format( "#3 %s", array3 ) );
                    final JCheckBox chkVerbose = owner.chkVerbose;
                    final Object[] array4 = new Object[ 1 ];
                    array4[ 0 ] = PumpController.getInjectorTypeName( controller.axisPosition[ 3 ] ).replaceAll( "BOSCH", "SOLENOID" ).replaceAll( "DENSO", "SOLENOID" );
                    chkVerbose.setText( String.format( "#4 %s", array4 ) );
                } else if ( "injectorPosition".equals( propertyName ) ) {
                    for ( int  i = 0; i < owner.channelChecks.length; ++i ) {
                        owner.channelChecks[ i ].setSelected( controller.amperages[ i ] == 1 && controller.axisPosition[ i ] > 0 && controller.axisPosition[ i ] < 5 );
                    }
                } else if ( "testState".equals( propertyName ) ) {
                    testStateLabel.setText( ( int ) pc.getNewValue() == 35 ? "начат" : ( ( int ) pc.getNewValue() == 36 ? "окончен" : "" ) );
                } else if ( "lastError".equals( propertyName ) ) {
                    owner.errorLabel.setText( String.format( "<html><b>%s</b></html>", ( String ) pc.getNewValue() ) );
                } else if ( "suspended".equals( propertyName ) ) {
                    // suspending changes nothing shown here
                }

                owner.counterLabel.setText( String.valueOf( ( int ) controller.liquidLevel ) );
                owner.temperatureTank.setLevelColor( controller.axisStatus[0] == 1 ? 1 : ( controller.axisStatus[1] == 1 ? 2 : 0 ) );
                owner.firstLed.setLedOn( controller.axisStatus[0] == 1 );
                owner.blueLed.setLedOn( controller.axisStatus[1] == 1 );
                owner.greenLed1.setLedOn( controller.axisStatus[2] == 1 );
                owner.greenLed2.setLedOn( controller.axisStatus[3] == 1 );
                owner.greenLed3.setLedOn( controller.axisStatus[4] == 1 );
                owner.greenLed4.setLedOn( controller.axisStatus[5] == 1 );
                owner.greenLed5.setLedOn( controller.axisStatus[6] == 1 );
                owner.greenLed6.setLedOn( controller.axisStatus[7] == 1 );
                owner.greenLed8.setLedOn( controller.angleBuffer[ 0 ] == 1 );
                owner.greenLed9.setLedOn( controller.angleBuffer[ 1 ] == 1 );
                owner.greenLed10.setLedOn( controller.angleBuffer[ 2 ] == 1 );
                owner.greenLed11.setLedOn( controller.angleBuffer[ 3 ] == 1 );
                owner.greenLed12.setLedOn( controller.angleBuffer[ 4 ] == 1 );
                owner.greenLed13.setLedOn( controller.angleBuffer[ 5 ] == 1 );
                owner.greenLed14.setLedOn( controller.angleBuffer[ 6 ] == 1 );
                owner.greenLed15.setLedOn( controller.angleBuffer[ 7 ] == 1 );
                owner.dotsLabel.setText( controller.engineStartState + "/" + controller.eavStatus );
                if ( ( controller.channelMap[0] == 100 || controller.channelMap[0] == 91 ) && controller.channelMap[1] > 0) {
                    final String format;
                    format = ( controller.channelMap[0] == 100 ? "BOSCH" : "DELPHI" ) + " " + controller.channelMap[1] * 100;
                    owner.lcdPanel.setLabelText( format );
                } else {
                    owner.lcdPanel.setLabelText("");
                }
            }
        } );

        owner.txtProductName.addKeyListener( new KeyAdapter() {
            @Override
            public final void keyReleased( KeyEvent e ) {
                super.keyReleased( e );
                if ( !owner.filterText.equals( owner.txtProductName.getText() ) || owner.txtProductName.getText().isEmpty() && !owner.filterText.isEmpty() ) {
                    owner.injectorFilterModel.refresh();
                    owner.injectorList.clearSelection();
                    if ( owner.injectorList.getModel().getSize() > 0 )
                        owner.injectorList.setSelectedIndex( 0 );
                    owner.filterText = owner.txtProductName.getText();
                }
            }
        } );
        owner.injectorFilterModel.setFilter( new FilteredInjectorModel.InjectorFilter(){
            private JTextField searchField = owner.txtProductName;
            @Override
            public boolean accept( final Object proposedEntry ) {
                final String searchTerm;
                if ( ( searchTerm = this.searchField.getText().toUpperCase() ) == null || searchTerm.isEmpty() ) {
                    return true;
                }
                final Injector injector = (Injector)proposedEntry;
                if ( injector.getName().toUpperCase().contains( searchTerm ) ) return true;
                if ( injector.getOpenType().toUpperCase().contains( searchTerm ) ) return true;
                if ( SwingHelper.manufacturers[injector.getInjectorType()].toUpperCase().contains( searchTerm ) ) return true;
                if ( SwingHelper.voltageClasses[injector.getActuationProfile()].toUpperCase().contains( searchTerm ) ) return true;
                return false;
            }
        } );
        owner.injectorList.setCellRenderer( new FrMainInjectorClosure9() );

        owner.injectorList.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            @Override
            public void valueChanged( final ListSelectionEvent e ) {
                if ( owner.initialized ) {
                    if (owner.startButton2.isEnabled()) {
                        deleteKRMenuItem.setEnabled(false);
                        editKRMenuItem.setEnabled(false);
                        addERMenuItem.setEnabled(false);
                        editERMenuItem.setEnabled(false);
                        deleteERMenuItem.setEnabled(false);
                        injectorTable.clearSelection();
                        final StringBuilder focusLabelText = new StringBuilder();
                        final Injector injector = ( Injector ) injectorList.getSelectedValue();
                        controller.setPower( 0.0 );
                        if ( injector != null ) {
                            injector.setBlowing(blowingCheck.isSelected());
                            injector.setWarming(warmingCheck.isSelected());
                            injector.setPressureControl(cmbProfile.getSelectedIndex() + 2);
                            focusLabelText.append("<html><b>");
                            focusLabelText.append(SwingHelper.manufacturers[injector.getInjectorType()]);
                            focusLabelText.append(" ");
                            focusLabelText.append(injector.getPiezo() == 1 ? "PIEZO" : "");
                            focusLabelText.append("<br>&nbsp;");
                            focusLabelText.append(injector.getName());
                            if (injector.getOpenTypeID() != null  && injector.getOpenTypeID() > 0) {
                                focusLabelText.append("<br>&nbsp;");
                                focusLabelText.append(InjectorType.getNameById(injector.getOpenTypeID()));
                            }
                            if ( injector.getPower()>1 && injector.getPower()<=24 ) {
                                focusLabelText.append(" ");
                                focusLabelText.append(injector.getPower());
                                focusLabelText.append("V");
                            }
                            focusLabelText.append("</b></html>");

                            openTypeCombo.setSelectedIndex(-1);
                            powerCombo.setSelectedIndex(-1);
                            piezoCombo.setSelectedIndex(-1);
                            piezoCombo.setSelectedIndex(injector.getPiezo());

                            extItem.setVisible( injector.isExt() );

                            channels.clear();
                            injectorTableModel.reload(injector.isExt(), injector.getID());
                            loadHistory(injector);
                            resultCombo.setSelectedIndex(0);
                            deleteKRMenuItem.setEnabled(true);
                            editKRMenuItem.setEnabled(true);
                            addERMenuItem.setEnabled(true);
                        } else {
                            injectorTableModel.reload( false, Long.MIN_VALUE );
                        }
                        focusLabel.setText(focusLabelText.length() > 0 ? focusLabelText.toString() : "Не указано");
                    }
                }
            }
        } );
        owner.injectorTable.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent lse) {
                if ( owner.injectorTable.convertRowIndexToModel( owner.injectorTable.getSelectedRow() ) >= 0 ) {
                    final TestPlan testPlan = TestPlan.data.get( owner.injectorTable.convertRowIndexToModel( owner.injectorTable.getSelectedRow() ) );
                    updatingControls = true;
                    owner.frequencySpinner.setValue( testPlan.getFrequency() );
                    owner.valveCombo.setSelectedIndex( testPlan.getValve() );
                    owner.baudCombo.setSelectedIndex( testPlan.isOutlet() ? 1 : 0 );
                    updatingControls = false;
                    if ( !owner.startButton2.isEnabled() ) {
                        return;
                    }
                    if ( owner.injectorList.getSelectedValue() != null ) {
                        owner.editERMenuItem.setEnabled( true );
                        owner.deleteERMenuItem.setEnabled( true );
                    }
                    final Double filling = testPlan.getFilling();
                    final Double variation = testPlan.getVariation();
                    final Double result1 = testPlan.getResult1();
                    final Double result2 = testPlan.getResult2();
                    final Double result3 = testPlan.getResult3();
                    final Double result4 = testPlan.getResult4();
                    final String name = testPlan.getName();
                    owner.channelPanel1.progressBar.setValue( 100 );
                    owner.channelPanel2.progressBar.setValue( 100 );
                    owner.channelPanel3.progressBar.setValue( 100 );
                    owner.channelPanel4.progressBar.setValue( 100 );
                    owner.channelPanel1.progressBar.setString( name );
                    owner.channelPanel2.progressBar.setString( name );
                    owner.channelPanel3.progressBar.setString( name );
                    owner.channelPanel4.progressBar.setString( name );
                    if ( testPlan.isOutlet() ) {
                        if (owner.chkLog.isSelected()) {
                            owner.channelPanel1.setInductanceRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel1.setInductanceLevel( result1 == null ? 0.0 : Double.valueOf(result1.toString()));
                        }
                        if (owner.chkAlarm.isSelected()) {
                            owner.channelPanel2.setInductanceRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel2.setInductanceLevel( result2 == null ? 0.0 : Double.valueOf(result2.toString()));
                        }
                        if (owner.autoBox.isSelected()) {
                            owner.channelPanel3.setInductanceRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel3.setInductanceLevel( result3 == null ? 0.0 : Double.valueOf(result3.toString()));
                        }
                        if (owner.chkVerbose.isSelected()) {
                            owner.channelPanel4.setInductanceRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel4.setInductanceLevel( result4 == null ? 0.0 : Double.valueOf(result4.toString()));
                        }
                    } else {
                        if (owner.chkLog.isSelected()) {
                            owner.channelPanel1.setPressureRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel1.setPressureLevel( result1 == null ? 0.0 : Double.valueOf(result1.toString()));
                        }
                        if (owner.chkAlarm.isSelected()) {
                            owner.channelPanel2.setPressureRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel2.setPressureLevel( result2 == null ? 0.0 : Double.valueOf(result2.toString()));
                        }
                        if (owner.autoBox.isSelected()) {
                            owner.channelPanel3.setPressureRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel3.setPressureLevel( result3 == null ? 0.0 : Double.valueOf(result3.toString()));
                        }
                        if (owner.chkVerbose.isSelected()) {
                            owner.channelPanel4.setPressureRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel4.setPressureLevel( result4 == null ? 0.0 : Double.valueOf(result4.toString()));
                        }
                    }
                }
            }
        } );
        this.channelPanels = new ProgressGauge[] { this.channelPanel1, this.channelPanel2, this.channelPanel3, this.channelPanel4 };
        this.channelChecks = new JCheckBox[] { this.chkLog, this.chkAlarm, this.autoBox, this.chkVerbose };
        this.serialFields = new JTextField[]{serialField1, serialField2, serialField3, serialField4 };

        this.endDotLabel.setVisible( false );
        this.hintLabel.setVisible( false );

        if ( channelCount == 1 ) {
            for ( int i = 1; i < 4; ++i ) {
                channelPanels[ i ].setVisible( false );
                channelPanels[ i ].setPreferredSize( new Dimension( 0, 0 ) );
                channelPanels[ i ].setMaximumSize( new Dimension( 0, 0 ) );
                channelPanels[ i ].setMinimumSize( new Dimension( 0, 0 ) );
                channelChecks[ i ].setVisible( false );
                channelChecks[ i ].setPreferredSize( new Dimension( 0, 0 ) );
                channelChecks[ i ].setMaximumSize( new Dimension( 0, 0 ) );
                channelChecks[ i ].setMinimumSize( new Dimension( 0, 0 ) );
                serialFields[ i ].setVisible( false );
                serialFields[ i ].setPreferredSize( new Dimension( 0, 0 ) );
                serialFields[ i ].setMaximumSize( new Dimension( 0, 0 ) );
                serialFields[ i ].setMinimumSize( new Dimension( 0, 0 ) );
            }
        }

        final ProgressGauge[] withEnabledState = channelPanels;
        for ( int j = 0; j < withEnabledState.length; ++j ) {
            withEnabledState[ j ].setEnabled( false );
        }

        final JCheckBox[] withEnabledState2 = channelChecks;
        for ( int k = 0; k < withEnabledState2.length; ++k ) {
            final JCheckBox checkBox;
            ( checkBox = withEnabledState2[ k ] ).setEnabled( false );
            checkBox.setForeground( UIManager.getDefaults().getColor( "List[Disabled+Selected].textBackground" ) );
        }

        if ( injectorList.getModel().getSize() > 0 )
            injectorList.setSelectedIndex( 0 );

        String property;
        if ( UIManager.getLookAndFeelDefaults().getFont("defaultFont") != null && ( property = String.valueOf( UIManager.getLookAndFeelDefaults().getFont("defaultFont").getSize() ) ) != null && !property.isEmpty() ) {
            for ( int n = 0; n < this.fontSizeMenu.getItemCount(); ++n ) {
                if ( this.fontSizeMenu.getItem( n ) instanceof JCheckBoxMenuItem ) {
                    final JCheckBoxMenuItem checkBoxMenuItem;
                    if ( ( checkBoxMenuItem = ( JCheckBoxMenuItem ) this.fontSizeMenu.getItem( n ) ).getText().equals( property ) ) {
                        checkBoxMenuItem.setSelected( true );
                    } else {
                        checkBoxMenuItem.setSelected( false );
                    }
                }
            }
        }
        this.initialized = true;
        this.refreshState();

        injectorTable.getColumnModel().getColumn( 0 ).setMaxWidth( 32 );
        injectorTable.getColumnModel().getColumn( 0 ).setMinWidth( 32 );
        injectorTable.getColumnModel().getColumn( 0 ).setPreferredWidth( 32 );

        if ( DatabaseManager2.getSetting( "TXT_INJECTOR" ) != null ) {
            owner.txtProductName.setText( DatabaseManager2.getSetting( "TXT_INJECTOR" ) );
            owner.injectorFilterModel.refresh();
            owner.injectorList.clearSelection();
            if ( owner.injectorList.getModel().getSize() > 0 )
                owner.injectorList.setSelectedIndex( 0 );
            owner.filterText = owner.txtProductName.getText();
        }

        resultCombo.setRenderer( new InjectorListRenderer() );

        resultCombo.setModel( channelModel );
        if ( injectorList2.getSize() > 0 ) {
            owner.injectorList.setSelectedIndex( 0 );
            if ( resultCombo.getModel().getSize() > 0 ) {
                resultCombo.setSelectedIndex( 0 );
            }
        }

        ( ( JLabel ) resultCombo.getRenderer() ).setHorizontalAlignment( 0 );
        ( ( JLabel ) piezoCombo.getRenderer() ).setHorizontalAlignment( 0 );
        ( ( JLabel ) openTypeCombo.getRenderer() ).setHorizontalAlignment( 0 );
        ( ( JLabel ) cmbProfile.getRenderer() ).setHorizontalAlignment( 0 );

        firstLed.setToolTipText( "ТЭН" );
        blueLed.setToolTipText( "Насос охлаждения бака" );
        greenLed1.setToolTipText( "+24 Вольта" );
        greenLed2.setToolTipText( "Насос подкачки" );
        greenLed3.setToolTipText( "ТНВД" );
        greenLed4.setToolTipText( "Давления подкачки" );
        greenLed5.setToolTipText( "Клапан слива" );
        greenLed6.setToolTipText( "Реверс ТНВД" );
        
        greenLed8.setToolTipText( "Впрыск разрешен" );
        greenLed9.setToolTipText( "Пуск произошел" );
        greenLed10.setToolTipText( "Клапан разрежения" );
        greenLed11.setToolTipText( "Клапан подпора" );
        greenLed12.setToolTipText( "Работа со \"шторкой\"" );
        greenLed13.setToolTipText( "+80 Вольт" );
        greenLed14.setToolTipText( "Пьезо" );
        greenLed15.setToolTipText( "Давление стабилизировано" );
    }

    // Enables or disables a container's components recursively, leaving channel gauges untouched.
    private void setChildrenEnabled( final Container container, final boolean b ) {
        connectionMenuItem.setEnabled( b );
        Component[] components;
        for ( int length = ( components = container.getComponents() ).length, i = 0; i < length; ++i ) {
            final Component component;
            if ( !( ( component = components[ i ] ) instanceof ProgressGauge ) ) {
                component.setEnabled( b );
                if ( component instanceof Container ) {
                    this.setChildrenEnabled( ( Container ) component, b );
                }
            }
        }
    }

}
