/*
 * A standalone import tool that reads every .txt file in ./testData/ as tab-separated rows. The
 * first row of a file becomes an injector record and each later row becomes a test-plan step saved
 * against it. For the first row it finds the manufacturer index, derives a voltage from column 5,
 * picks an InjectorType by brand and name, then by brand and voltage, then by brand alone, deletes
 * any stored injector with the same name and description along with its tests, and saves the new
 * one. The shared static connection is committed, compacted with SHUTDOWN COMPACT and closed after
 * all files.
 */
package rentabex;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.DatabaseManager2;
import app.NamedStatement;
import app.ui.Injector;
import app.ui.InjectorType;
import app.ui.SwingHelper;
import app.ui.TestPlan;

public class DecodeInjectorTestData {

    private static final Logger LOG = LoggerFactory.getLogger(DecodeInjectorTestData.class);
    
    /**
     * Opened when the class loads and shared by every statement in the run.
     */
    private static final Connection connection = DatabaseManager2.getConnection();
    
    
    public static void main(String[] args) {
        try {
            InjectorType injectorType;
            String[] line;
            int voltage       = 0;
            
            // listFiles returns null when the folder is missing, which fails here with
            // NullPointerException; files come back in no guaranteed order.
            for (File fName : (new File("./testData/")).listFiles()) {
                if (fName.getName().toLowerCase().endsWith(".txt")) {
                    System.out.println(fName.getName());
                    try (Scanner s = new Scanner(fName)) {
                        int counter       = 0;
                        // Reset for each file, so each file is matched to a manufacturer on its
                        // own.
                        int typeindex     = -1;
                        Injector injector = null;
                        while (s.hasNextLine()) {
                            // split drops trailing empty fields, so a row that ends in blank
                            // columns can fail on higher indexes such as line[9] or line[12].
                            line = s.nextLine().split("\t");
                            
                            if (counter == 0) { // первая строка
                                if (typeindex == -1) {
                                    // Column 3 holds the manufacturer, compared in upper case.
                                    typeindex = SwingHelper.indexOfItem(SwingHelper.manufacturers, line[3].toUpperCase());
                                }
                                // An index of 0 or -1 stops reading this file at once, so none of
                                // its rows are imported.
                                if (typeindex <= 0) { // совпадений не нашел
                                    break;
                                }
                                if (counter == 0) { // первая строка
                                    injectorType = null;
                                    voltage      = 0;
                                    // "14V" gives 12 and "28V" gives 24; other values are parsed
                                    // after removing "V", e.g. "110V" gives 110, while "48V" gives
                                    // 48 and is then reset to 0 because it is below 70.
                                    if (line[5].toUpperCase().contains("14V")) {
                                        voltage  = 12;
                                    } else if (line[5].toUpperCase().contains("28V")) {
                                        voltage  = 24;
                                    }
                                    if (voltage == 0) {
                                        try {
                                            voltage = Integer.parseInt(line[5].replaceAll("V", ""));
                                            if (voltage < 70) {
                                                voltage = 0;
                                            }
                                        } catch (Exception e) {
                                            LOG.error("", e);
                                            voltage = 0;
                                        }
                                    }
                                    // сначала поиск по бренду и названию
                                    for (InjectorType item : InjectorType.entries) {
                                        if (item.brand.equals(line[3].toUpperCase())) { // совпадение бренда
                                            if (line[2].toUpperCase().equals(item.name)) { // совпадение наименования инжектора
                                                injectorType = item;
                                                break;
                                            }
                                        }
                                    }
                                    // потом поиск по бренду и напряжению, если совпадения не найдены
                                    if (injectorType == null) {
                                        // Second pass: same brand with the derived voltage, so a
                                        // voltage reset to 0 only matches entries whose voltage is
                                        // 0.
                                        for (InjectorType item : InjectorType.entries) {
                                            if (item.brand.equals(line[3].toUpperCase())) { // совпадение бренда
                                                if (item.voltage == voltage) { // совпадение напряжения инжектора
                                                    injectorType = item;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // если все еще не определен тип инжектора
                                    if (injectorType == null) {
                                        // Last resort: the first entry listed for the brand.
                                        for (InjectorType item : InjectorType.entries) {
                                            if (item.brand.equals(line[3].toUpperCase())) { // совпадение бренда
                                                injectorType = item;
                                                break;
                                            }
                                        }
                                    }
                                    // если ошибка с определением типа инжектора
                                    if (injectorType == null) {
                                        LOG.error("", line[2]+" "+line[3]+" "+line[5]);
                                        // поиск по бренду
                                        for (InjectorType item : InjectorType.entries) {
                                            if (item.brand.equals(line[3].toUpperCase())) { // совпадение бренда
                                                injectorType = item;
                                                break;
                                            }
                                        }
                                    }
                                    injector = new Injector();
                                    injector.setName(line[1]);
                                    // If no entry shares the brand, injectorType is still null
                                    // here, the NullPointerException ends the whole run and
                                    // nothing is committed by the final step.
                                    injector.setOpenTypeID(injectorType.id);
                                    injector.setOpenType(injectorType.name);
                                    injector.setPower(injectorType.voltage);                // Напряжение питания электромагнита форсунки (В)
                                    // The piezo flag is 1 only for types whose voltage field is 1.
                                    injector.setPiezo(injectorType.voltage == 1 ? 1 : 0);
                                    injector.setInjectorType(typeindex);
                                    injector.setNewID(null);
                                    // Name (column 1) and this description (columns 3, 5 and 6)
                                    // form the key for the deletes below, so re-importing a file
                                    // replaces the earlier records instead of duplicating them.
                                    injector.setDescription(line[3]+" "+line[5]+" "+line[6]);
                                    String injector_name   = injector.getName();
                                    String injector_description = injector.getDescription();
                                    String prepareSQL = "";
                                    
                                    try {
                                        // Tests are deleted before their injector, while the
                                        // subquery can still find the injector's id.
                                        prepareSQL = "DELETE FROM tb_test"
                                                + "       WHERE injector_id IN (SELECT x.id"
                                                + "                              FROM tb_injector x"
                                                + "                             WHERE x.injector_name = :injector_name"
                                                + "                               AND x.description = :injector_description)";
                                        NamedStatement stmt = new NamedStatement(prepareSQL, connection);
                                        stmt.setString("injector_name", injector_name);
                                        stmt.setString("injector_description", injector_description);
                                        LOG.info("удалено тестов {}", stmt.executeUpdate());
                                        // Each delete is committed on its own before the next
                                        // statement runs.
                                        connection.commit();
                                        stmt.close();

                                        prepareSQL = "DELETE FROM tb_injector"
                                                   + "      WHERE injector_name = :injector_name"
                                                   + "        AND description = :injector_description";
                                        NamedStatement stmt2 = new NamedStatement(prepareSQL, connection);
                                        stmt2.setString("injector_name", injector_name);
                                        stmt2.setString("injector_description", injector_description);
                                        LOG.info("удалено тест-планов {}", stmt2.executeUpdate());
                                        connection.commit();
                                        stmt2.close();
                                    } catch (SQLException e) {
                                        LOG.error("", e);
                                    }
                                    injector.save();
                                    System.out.println(injector);
                                }
                            } else {
                                // последующие строки
                                TestPlan tp = new TestPlan(injector.getID());
                                double preFillingLeft   = 0;
                                double variationLeft    = 0;
                                double preFillingRight  = 0;
                                double variationRight   = 0;
                                int voltageFrequency;
                                tp.setNewID(null);
                                // The step number is the row index, so steps are numbered from 1
                                // in file order.
                                tp.setItem(counter);
                                tp.setName(line[3]);
                                tp.setDuration(Integer.valueOf(line[4]));
                                tp.setPressure(Integer.valueOf(line[5]));
                                // Decimal commas are converted, e.g. "1,5" becomes 1.5; an empty
                                // cell leaves 0.
                                if (!line[6].isEmpty()) preFillingLeft = Double.valueOf(line[6].replace(",", "."));
                                if (!line[7].isEmpty()) variationLeft = Double.valueOf(line[7].replace(",", "."));
                                if (!line[8].isEmpty()) preFillingRight = Double.valueOf(line[8].replace(",", "."));
                                if (!line[9].isEmpty()) variationRight = Double.valueOf(line[9].replace(",", "."));
                                // A left value sets outlet false and a right value sets it true;
                                // when both sides have values the right side wins, and when
                                // neither has one setOutlet is not called.
                                if (preFillingLeft > 0 || variationLeft > 0) { // задано хоть одно значение для верхнего выхода
                                    tp.setOutlet(false);
                                }
                                if (preFillingRight > 0 || variationRight > 0) { // задано хоть одно значение для нижнего выхода
                                    tp.setOutlet(true);
                                }
                                // Column 12 gives the frequency; a value not found in
                                // voltageValuesExt is replaced by 1000.
                                voltageFrequency = Integer.valueOf(line[12]);
                                if (!SwingHelper.containsItem(SwingHelper.voltageValuesExt, voltageFrequency)) {
                                    voltageFrequency = 1000;
                                }
                                tp.setFrequency(voltageFrequency);
                                // Valve is 1 only when column 11 reads TRUE in any case and the
                                // manufacturer index is 2.
                                if (line[11].toUpperCase().equals("TRUE") && typeindex == 2) {
                                    tp.setValve(1); // клапан среагировал на верхний(1) или нижний(0) выход
                                } else {
                                    tp.setValve(0); // клапан среагировал на верхний(1) или нижний(0) выход
                                }
                                // Filling and variation take the larger of the left and right
                                // values, e.g. left 0 and right 2.5 give 2.5.
                                tp.setFilling(Math.max(preFillingLeft, preFillingRight));
                                tp.setVariation(Math.max(variationLeft, variationRight));
                                tp.save();
                            }
                            counter ++;
                        }
                    }
                }
            }
            connection.commit();
            // Compacts the database and shuts it down after the last commit, so the connection is
            // closed only after all files are done.
            connection.prepareStatement("SHUTDOWN COMPACT").execute();
            connection.close();
        } catch (Throwable undeclared) {
            // Any failure, checked or not, leaves main as the original throwable.
            throw rethrow(undeclared);
        }
    }
    
    
    // пробрасывает проверяемое исключение без объявления в сигнатуре
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable propagates unchanged while the
        // compiler treats it as unchecked.
        throw (T) thrown;
    }
    
}
