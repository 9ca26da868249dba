package app.injector.ui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * Gauge of one stand channel: the delivery ("Налив") and return ("Обратка") scales of the running test,
 * a progress bar with the test name, and the channel temperature, coil inductance and BIP value.
 */
public class ProgressGauge extends JPanel {

    public final JProgressBar progressBar = new JProgressBar();
    private final JSlider pressureSlider = new JSlider();
    private final JSlider inductanceSlider = new JSlider();
    private final ScaleSliderUI pressureUI;
    private final ScaleSliderUI inductanceUI;
    private final JLabel temperatureLabel = new JLabel("-");
    private final JLabel inductanceLabel = new JLabel("-");
    private final JLabel bipLabel = new JLabel("-");

    public ProgressGauge() {
        setLayout(new GridBagLayout());

        JLabel pressureTitle = new JLabel("Налив", SwingConstants.CENTER);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(pressureTitle, constraints);

        JLabel inductanceTitle = new JLabel("Обратка", SwingConstants.CENTER);
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(inductanceTitle, constraints);

        pressureUI = initSlider(pressureSlider, 0);
        inductanceUI = initSlider(inductanceSlider, 1);

        progressBar.setFont(progressBar.getFont().deriveFont(progressBar.getFont().getStyle() | Font.BOLD, progressBar.getFont().getSize() + 2));
        progressBar.setString("...");
        progressBar.setStringPainted(true);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.BOTH;
        add(progressBar, constraints);

        JPanel valuesPanel = new JPanel(new GridBagLayout());
        addValue(valuesPanel, "t, °C", temperatureLabel, 0);
        addValue(valuesPanel, "L", inductanceLabel, 1);
        addValue(valuesPanel, "BIP", bipLabel, 2);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(valuesPanel, constraints);
    }

    private ScaleSliderUI initSlider(JSlider slider, int column) {
        slider.setMajorTickSpacing(10);
        slider.setMinorTickSpacing(2);
        slider.setOrientation(SwingConstants.VERTICAL);
        slider.setPaintLabels(true);
        slider.setPaintTicks(true);
        slider.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        slider.setFocusable(false);
        ScaleSliderUI ui = new ScaleSliderUI(slider);
        slider.setUI(ui);
        ui.configure(0, 0);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = column;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        add(slider, constraints);
        return ui;
    }

    private static void addValue(JPanel panel, String title, JLabel value, int column) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = column;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(1, 3, 1, 3);
        panel.add(new JLabel(title, SwingConstants.CENTER), constraints);
        value.setHorizontalAlignment(SwingConstants.CENTER);
        value.setFont(value.getFont().deriveFont(Font.BOLD));
        constraints = new GridBagConstraints();
        constraints.gridx = column;
        constraints.gridy = 1;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(1, 3, 1, 3);
        panel.add(value, constraints);
    }

    /** Delivery scale: nominal value and tolerance of the test. */
    public final void setPressureRange(double nominal, double tolerance) {
        onEventThread(() -> pressureUI.configure(nominal, tolerance));
    }

    /** Delivery measured by the test. */
    public final void setPressureLevel(double value) {
        pressureUI.setValue2(value);
    }

    /** Return (outlet) scale: nominal value and tolerance of the test. */
    public final void setInductanceRange(double nominal, double tolerance) {
        onEventThread(() -> inductanceUI.configure(nominal, tolerance));
    }

    // a scale makes its tick labels anew: on the event thread, also when a test's worker sets it, since
    // components made beside the event thread can read the look and feel's defaults half set up
    private static void onEventThread(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Return (outlet) quantity measured by the test. */
    public final void setInductanceLevel(double value) {
        inductanceUI.setValue2(value);
    }

    public final void setTemperature(double temperature) {
        temperatureLabel.setText(String.format("%.1f", temperature));
    }

    /** Coil inductance reported by the stand. */
    public final void setInductanceValue(Integer inductance) {
        inductanceLabel.setText(inductance == null ? "-" : inductance.toString());
    }

    /** BIP value of the channel. */
    public final void setPressureValue(Integer bip) {
        bipLabel.setText(bip == null ? "-" : bip.toString());
    }

    @Override
    public void setEnabled(boolean enabled) {
        pressureSlider.setEnabled(enabled);
        inductanceSlider.setEnabled(enabled);
        progressBar.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
