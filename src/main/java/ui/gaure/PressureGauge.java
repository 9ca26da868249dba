/*
 * Shows a fixed 285×285 pressure dial in bar, with a bold caption, and lets callers drive it. The
 * constructor builds a steelseries Radial scaled 0–2000 with a coloured track and stacks a label
 * over it in the same grid cell. It then pins every size to 285×285, zeroes the reading and hides
 * the user LED. After that, setGaugeValue, setLedVisible, setLedState and setLabelText only pass
 * values on to the dial or the label.
 */
package ui.gaure;

import eu.hansolo.steelseries.gauges.Radial;
import eu.hansolo.steelseries.tools.BackgroundColor;
import eu.hansolo.steelseries.tools.LedColor;
import eu.hansolo.steelseries.tools.NumberFormat;
import eu.hansolo.steelseries.tools.PointerType;
import eu.hansolo.steelseries.tools.TicklabelOrientation;
import eu.hansolo.steelseries.tools.TickmarkType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class PressureGauge extends JPanel {

    /**
     * Constructor of PressureGauge
     */
    public PressureGauge() {
        label = new JLabel();
        gauge = new Radial();

        //{{INIT_CONTROLS
        setMaximumSize(new Dimension(285, 285));
        setMinimumSize(new Dimension(285, 285));
        setPreferredSize(new Dimension(285, 285));
        setLayout(new GridBagLayout());
        // Keeps the label's existing style but adds bold and makes it two points smaller than its
        // default font.
        label.setFont(label.getFont().deriveFont(label.getFont().getStyle() | Font.BOLD,
            label.getFont().getSize() - 2));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.TOP);
        // The label and the dial share cell (0,0); the label is added first, so Swing paints it
        // above the dial, and SOUTH plus ipady 16 pushes it toward the lower part of the dial
        // face.
        GridBagConstraints consLabel = new GridBagConstraints();
        consLabel.gridx = 0;
        consLabel.gridy = 0;
        consLabel.ipady = 16;
        consLabel.anchor = GridBagConstraints.SOUTH;
        add(label, consLabel);
        gauge.setBackgroundColor(BackgroundColor.WHITE);
        gauge.setFrameVisible(false);
        gauge.setLabelNumberFormat(NumberFormat.STANDARD);
        gauge.setLcdUnitString("bar");
        gauge.setLedColor(LedColor.GREEN_LED);
        gauge.setMajorTickmarkType(TickmarkType.TRIANGLE);
        // The scale runs up to 2000 bar, matching the track stop set below.
        gauge.setMaxValue(2000.0D);
        gauge.setPointerType(PointerType.TYPE7);
        gauge.setPostsVisible(false);
        gauge.setTicklabelOrientation(TicklabelOrientation.HORIZONTAL);
        gauge.setTitle("Давление");
        gauge.setTitleAndUnitFont(gauge.getTitleAndUnitFont().deriveFont(gauge.getTitleAndUnitFont().getStyle() | Font.BOLD,
            gauge.getTitleAndUnitFont().getSize() + 4));
        gauge.setTitleAndUnitFontEnabled(true);
        // The track starts green, turns yellow from 110 and ends red at 2000.
        gauge.setTrackSection(110.0D);
        gauge.setTrackSectionColor(new Color(255, 255, 0));
        gauge.setTrackStartColor(new Color(0, 204, 51));
        gauge.setTrackStop(2000.0D);
        gauge.setTrackStopColor(new Color(255, 0, 0));
        gauge.setTrackVisible(true);
        gauge.setTransparentAreasEnabled(true);
        gauge.setTransparentSectionsEnabled(true);
        gauge.setUnitString("bar");
        gauge.setUserLedColor(LedColor.GREEN_LED);
        gauge.setUserLedVisible(true);
        // This initial 500 is only a design-time value; the constructor resets it to 0 at the end.
        gauge.setValue(500.0D);
        GridBagConstraints consGauge = new GridBagConstraints();
        consGauge.gridx = 0;
        consGauge.gridy = 0;
        consGauge.fill = GridBagConstraints.BOTH;
        consGauge.anchor = GridBagConstraints.PAGE_START;
        consGauge.weightx = 1.0;
        consGauge.weighty = 1.0;
        add(gauge, consGauge);
        //}}

        gauge.setLedVisible(false);
        gauge.setLedBlinking(false);
        gauge.setLedColor(LedColor.GREEN_LED);
        // Dial and panel are fixed to 285×285 for preferred, minimum and maximum size, so the
        // layout cannot stretch or shrink them; Rectangle(285, 285) puts the bounds at the origin
        // with that size.
        gauge.setPreferredSize(new Dimension(285, 285));
        gauge.setMinimumSize(new Dimension(285, 285));
        gauge.setMaximumSize(new Dimension(285, 285));
        setPreferredSize(new Dimension(285, 285));
        setMinimumSize(new Dimension(285, 285));
        setMaximumSize(new Dimension(285, 285));
        setBounds(new Rectangle(285, 285));

        // Final start-up state: reading 0 and user LED hidden; setLedState(false) leaves it yellow
        // and switched on, but invisible until setLedVisible(true).
        setGaugeValue(0);
        setLedVisible(false);
        setLedState(false);
    }

    public final void setGaugeValue(double value) {
        gauge.setValue(value);
    }


    public final void setLedVisible(boolean value) {
        gauge.setUserLedVisible(value);
    }

    /**
     * true gives a green LED and false a yellow one; the LED is switched on in both cases, so
     * showing or hiding it is left to setLedVisible.
     */
    public final void setLedState(boolean value) {
        gauge.setUserLedColor(value ? LedColor.GREEN_LED : LedColor.YELLOW_LED);
        gauge.setUserLedOn(true);
    }

    public final void setLabelText(String text) {
        label.setText(text);
    }

    //{{DECLARE_CONTROLS
    private JLabel label;
    private Radial gauge;
    //}}
}
