/*
 * Checks the PDF protocol written by ReportDialog for a four-channel injector. One TestPlan with
 * results on channels 1 and 4 is placed in TestPlan.data, and the dialog's default button is
 * clicked on the event thread. The single new PDF in ./reports is then read back, and each channel
 * block must show its serial number, the plan's row and its result with verdict, or dashes where
 * no result exists.
 */
package ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.DatabaseManager2;
import app.ui.Injector;
import app.ui.TestPlan;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import java.io.File;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** The injector protocol: the print action of the report dialog writes ./reports/<injector>-<time>.pdf from TestPlan4. */
public class InjectorProtocolTest {

    @Test
    public void resultsArePrintedPerInjectorWithTheirVerdict() throws Exception {
        DatabaseManager2.setSetting("CHANEL_COUNT", "4");
        // the dialog's own verdict text, whatever another program's test settings stored in ./data
        DatabaseManager2.setSetting("TEST_TEXT_FALSE", "");
        Injector injector = new Injector(true, 1L, "", 1, 12, 0, 1, 0, 0, "Форсунка1", "", "");
        injector.setSerialNumb1("SN-1");
        injector.setSerialNumb2("SN-2");
        injector.setSerialNumb3("SN-3");
        injector.setSerialNumb4("SN-4");
        TestPlan plan = new TestPlan(10L, 1L, 1, "Полная нагрузка", 1000, 50, 0, false, 1350, 800, 45.0, 5.0, null, null, null);
        plan.setResult(1, 39.0);
        plan.setResult(4, 51.0);
        TestPlan.data.clear();
        TestPlan.data.add(plan);
        // Old protocols of this injector are removed so the search below finds exactly the one
        // this run writes.
        File[] old = new File("reports").listFiles((dir, file) -> file.startsWith("Форсунка1-"));
        for (int i = 0; old != null && i < old.length; i++) {
            assertTrue(old[i].delete());
        }

        SwingUtilities.invokeAndWait(() -> new ReportDialog(null, injector, 0L, false).getRootPane().getDefaultButton().doClick());

        File[] pdf = new File("reports").listFiles((dir, file) -> file.startsWith("Форсунка1-") && file.endsWith(".pdf"));
        assertEquals(1, pdf.length);
        PdfReader reader = new PdfReader(pdf[0].getPath());
        try {
            String text = new PdfTextExtractor(reader).getTextFromPage(1);
            // Whitespace is removed so the checks do not depend on how extraction breaks lines or
            // spaces cells.
            String flat = text.replaceAll("\\s", "");
            String head = "ТестВремяДавлениеНаливДопускРезультатОткл.ПримечаниеПолнаянагрузка800135045.05.0";
            assertTrue(text, flat.contains("Протоколиспытанияфорсунок") && flat.contains("Форсунка1#1:SN-1"));
            // 39.0 and 51.0 lie more than 5.0 below and above the 45.0 filling, and both rows must
            // end in the failing verdict text.
            assertTrue(text, flat.contains("#1:SN-1" + head + "39.0нижетестнепройден"));
            // Channel 2 has no result, so its row ends in dashes; channel 3 is not checked.
            assertTrue(text, flat.contains("#2:SN-2" + head + "---"));
            assertTrue(text, flat.contains("#4:SN-4" + head + "51.0вышетестнепройден"));
        } finally {
            reader.close();
        }
    }
}
