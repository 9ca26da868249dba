/*
 * Turns the shared TestPlan.data list into a text file for one injector. export builds a path from
 * the clock and the injector's name and first serial number, formats each plan through text, then
 * creates the folders and writes UTF-8 bytes. The list is read as it stands at the moment of the
 * call.
 */
package app.injector.ui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.Injector;
import app.ui.TestPlan;

/**
 * Writes the test plans of the shown injector with their results to ./testData/out/YYYY/MM/DD/HHMMSS_name_serial.txt,
 * one tab-separated line per plan, in the layout of the file that a finished test writes.
 */
final class ResultExporter {

    private static final Logger log = LoggerFactory.getLogger(ResultExporter.class);

    private ResultExporter() {
    }

    /** Returns the path of the written file, or null when it could not be written. */
    static String export(Injector injector) {
        LocalDateTime now = LocalDateTime.now();
        // Month, day, hour, minute and second are zero-padded to two digits, so the files of one
        // day sort by time within their folder.
        Path path = Paths.get(String.format("./testData/out/%d/%02d/%02d/%02d%02d%02d_%s_%s.txt", now.getYear(), now.getMonthValue(),
                now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond(), injector.getName(), injector.getSerialNumb1()));
        StringBuilder sb = new StringBuilder();
        for (TestPlan plan : TestPlan.data) {
            sb.append(plan.getName())
                    .append("\t").append(text(plan.getPressure()))
                    .append("\t").append(text(plan.getDuration()))
                    .append("\t").append(text(plan.getFilling()))
                    .append("\t").append(text(plan.getVariation()))
                    .append("\t").append(text(plan.getValve()))
                    .append("\t").append(text(plan.getCyclesIdle()))
                    .append("\t").append(text(plan.getCyclesWork()))
                    .append("\t").append(text(plan.getFrequency()));
            // Only channels 1 to 4 are written, although a plan holds twelve result slots.
            for (int channel = 1; channel <= 4; channel++) {
                sb.append("\t").append(text(plan.getResult(channel)));
            }
            sb.append("\n");
        }
        try {
            // The dated folders usually do not exist yet; createDirectories makes every missing
            // level and leaves existing ones alone.
            Files.createDirectories(path.getParent());
            Files.write(path, sb.toString().getBytes(StandardCharsets.UTF_8));
            return path.toString();
        } catch (IOException e) {
            // A failed write is only logged, so the null return is the caller's only signal.
            log.error("", e);
            return null;
        }
    }

    /**
     * Null becomes one space so every line keeps the same column count. A Double gets one decimal,
     * and because String.format uses the default locale, a comma is turned back into a dot: 12.345
     * gives 12,3 and then 12.3.
     */
    private static String text(Object value) {
        if (value == null) {
            return " ";
        }
        return value instanceof Double ? String.format("%.1f", (Double) value).replace(",", ".") : value.toString();
    }
}
