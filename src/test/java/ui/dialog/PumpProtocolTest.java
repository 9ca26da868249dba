/*
 * Checks that PrintPreparationDialog chooses its PDF template by the pump's producer and type:
 * producer 3 gets the HP0 heading, producer 1 with type 1 the plain heading, and producer 1 with
 * type 2 the CP2 heading. Each case puts one measured PumpTest into the static PumpTest.data and
 * clicks the dialog's default button on the event thread. It then reads the first page of the one
 * new file in ./reports.
 */
package ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import java.io.File;
import javax.swing.SwingUtilities;
import org.junit.Test;
import ui.pump.Pump;
import ui.pump.PumpTest;

/** The pump protocol: the print action of the pump program's dialog writes ./reports/<pump>-<time>.pdf from its template. */
public class PumpProtocolTest {

    @Test
    public void hp0PumpIsPrintedWithTheHp0Template() throws Exception {
        assertTrue(print(3, 1).contains("Протокол испытания ТНВД HP0"));
    }

    @Test
    public void cp1PumpIsPrintedWithThe134Template() throws Exception {
        // The newline right after the heading tells the plain template apart from the HP0 and CP2
        // ones, whose headings continue on the same line.
        assertTrue(print(1, 1).contains("Протокол испытания ТНВД\n"));
    }

    @Test
    public void cp2PumpIsPrintedWithTheCp2Template() throws Exception {
        assertTrue(print(1, 2).contains("Протокол испытания ТНВД CP2"));
    }

    /** Prints one measured test of a pump of the given producer and type; returns the text of the PDF's first page. */
    private static String print(int producer, int type) throws Exception {
        // The name carries producer and type, so each case deletes and finds only its own files.
        String name = "Насос" + producer + type;
        PumpTest test = new PumpTest(1L);
        test.setItem(1);
        test.setName("Подача");
        test.setSpeed(1000.0);
        test.setPressure(1600.0);
        test.setQuantRail(12.0);
        test.setResult1(12.5);
        test.setResult2(3.2);
        PumpTest.data.clear();
        PumpTest.data.add(test);
        Pump pump = new Pump(1L, true, producer, type, 0, 0, name, "");
        File[] old = new File("reports").listFiles((dir, file) -> file.startsWith(name + "-"));
        for (int i = 0; old != null && i < old.length; i++) {
            assertTrue(old[i].delete());
        }

        SwingUtilities.invokeAndWait(() -> new PrintPreparationDialog(null, pump, "SN-77").getRootPane().getDefaultButton().doClick());

        File[] pdf = new File("reports").listFiles((dir, file) -> file.startsWith(name + "-") && file.endsWith(".pdf"));
        assertEquals(1, pdf.length);
        PdfReader reader = new PdfReader(pdf[0].getPath());
        try {
            String text = new PdfTextExtractor(reader).getTextFromPage(1);
            // Speed 1000.0 and pressure 1600.0 must appear without decimals, as 1000 and 1600.
            assertTrue(text, text.contains("Насос: " + name) && text.contains("№: SN-77") && text.contains("Подача 1000 1600"));
            // Rail quantity 12.0 prints as 12, while the results 12.5 and 3.2 keep their decimals.
            assertTrue(text, text.contains(" 12 12.5 3.2"));
            return text;
        } finally {
            reader.close();
        }
    }
}
