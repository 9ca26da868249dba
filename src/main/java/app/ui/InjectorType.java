/*
 * Holds a fixed in-memory table of injector types, each with an id, a display name, a brand and a
 * voltage group, and answers lookups against it. The static block fills the shared observable list
 * once when the class loads, and the private constructor stops other code from adding entries.
 * Lookups scan the list in table order, by brand and voltage group for choice lists, or by id for
 * a display name or a limit derived from the group.
 */
package app.ui;

import java.util.ArrayList;

import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Injector types grouped by brand and voltage group (12, 24, or 1 for the rest).
 */
public class InjectorType {

    private static final Logger logger = LoggerFactory.getLogger(InjectorType.class);
    /**
     * Ids in the table are unique, so a lookup by id matches at most one entry.
     */
    public final Integer id;
    public final String name;
    public String brand;
    public final Integer voltage;
    /**
     * Declared before the static block, so under Java's textual initialization order the list
     * already exists when the block adds to it; being observable, it reports each addition to
     * registered listeners.
     */
    public static ObservableList<InjectorType> entries
            = ObservableCollections.observableListHelper(new ArrayList<InjectorType>()).getObservableList();

    static {
        entries.add(new InjectorType(1, "CRIN 1", "BOSCH", 24));
        entries.add(new InjectorType(2, "CRIN 2", "BOSCH", 24));
        entries.add(new InjectorType(3, "CRIN 3", "BOSCH", 24));
        entries.add(new InjectorType(10, "CRI 1", "BOSCH", 12));
        entries.add(new InjectorType(11, "CRI 1-14", "BOSCH", 12));
        entries.add(new InjectorType(12, "CRI 2.0", "BOSCH", 12));
        entries.add(new InjectorType(13, "CRI 2.1", "BOSCH", 12));
        entries.add(new InjectorType(14, "CRI 2-16", "BOSCH", 12));
        entries.add(new InjectorType(15, "CRI 2.2", "BOSCH", 12));
        entries.add(new InjectorType(30, "CRI 3-16", "BOSCH", 1));
        entries.add(new InjectorType(31, "CRI 3-18", "BOSCH", 1));
        entries.add(new InjectorType(32, "CRI 3-20", "BOSCH", 1));

//------------------------DENSO---------------------      
        entries.add(new InjectorType(40, "автоопределение", "DENSO", 12));
        entries.add(new InjectorType(41, "сопротивление меньше 1 Ома", "DENSO", 12));
        entries.add(new InjectorType(42, "сопротивление от 1 до 1,5 Ома", "DENSO", 12));
        entries.add(new InjectorType(43, "сопротивление от 1,5 до 2,5 Ома", "DENSO", 12));
        entries.add(new InjectorType(44, "сопротивление больше 2,5 Ома", "DENSO", 12));
        entries.add(new InjectorType(45, "автоопределение", "DENSO", 24));
        entries.add(new InjectorType(46, "сопротивление меньше 1 Ома", "DENSO", 24));
        entries.add(new InjectorType(47, "сопротивление от 1 до 1,5 Ома", "DENSO", 24));
        entries.add(new InjectorType(48, "сопротивление от 1,5 до 2,5 Ома", "DENSO", 24));
        entries.add(new InjectorType(49, "сопротивление больше 2,5 Ома", "DENSO", 24));
        entries.add(new InjectorType(70, "автоопределение", "DENSO", 1));
// DELPHI
        entries.add(new InjectorType(50, "автоопределение", "DELPHI", 12));
        entries.add(new InjectorType(51, "низкоомные", "DELPHI", 12));
        entries.add(new InjectorType(52, "высокооомные", "DELPHI", 12));
        entries.add(new InjectorType(55, "автоопределение", "DELPHI", 24));
        entries.add(new InjectorType(56, "низкоомные", "DELPHI", 24));
        entries.add(new InjectorType(57, "высокооомные", "DELPHI", 24));
        entries.add(new InjectorType(65, "автоопределение", "DELPHI", 1));
// SIEMENS
        entries.add(new InjectorType(60, "автоопределение", "SIEMENS", 1));
        entries.add(new InjectorType(61, "тип 1 ; (низкое напряжение)", "SIEMENS", 1));
        entries.add(new InjectorType(62, "тип 2 ; (среднее напряжение)", "SIEMENS", 1));
        entries.add(new InjectorType(63, "тип 3 ; (высокое напряжение)", "SIEMENS", 1));
    }
    private InjectorType(Integer id, String name, String brand, Integer voltage) {
        this.brand = brand;
        this.voltage = voltage;
        this.name = name;
        this.id = id;
    }

    /**
     * Returns a new list, in table order, of entries whose brand equals the argument exactly and
     * whose group matches the voltage. Any voltage above 24 selects group 1, so ("BOSCH", 36)
     * yields ids 30, 31 and 32, while 5 matches nothing. A null brand gives an empty list, but
     * voltage must be non-null because the comparison unboxes it.
     */
    public static ArrayList<InjectorType> findByBrandAndVoltage(String brand, Integer voltage) {

        ArrayList<InjectorType> result = new ArrayList<>();
        for (InjectorType injector : entries) {
            // voltages above 24 fall into group 1
            if (injector.brand.equals(brand) && injector.voltage.equals((voltage > 24) ? 1 : voltage)) {
                result.add(injector);
            }
        }
        return result;
    }

    public static String getNameById(Integer injectorTypeId) {
        // Placeholder returned for a null, zero, negative or unknown id.
        String result = "- - -";
        if (injectorTypeId != null && injectorTypeId > 0) {
            for (InjectorType injector : entries) {
                if (injector.id.equals(injectorTypeId)) {
                    result = injector.name;
                    break;
                }
            }
        }
        return result;
    }

    public static Integer getLimitById(Integer injectorTypeId) {
        // Stays 0 when the id is null, not positive or absent, and the final fallback treats that
        // like group 1.
        Integer result = 0;
        if (injectorTypeId != null && injectorTypeId > 0) {
            for (InjectorType injector : entries) {
                if (injector.id.equals(injectorTypeId)) {
                    result = injector.voltage;
                    break;
                }
            }
        }
        
        // SIEMENS ids 60 to 62 are in group 1 and get 0x8C here, and id 63 gets 0xA0 on the next
        // line.
        result = (injectorTypeId != null && 60 <= injectorTypeId && injectorTypeId <= 62 && result <= 1) ? 0x8C : result;
        result = (injectorTypeId != null && injectorTypeId.equals(63) && result <= 1) ?  0xA0 : result;
        
        // Any result still at 1 or below falls back to 0x7D, so id 70 (group 1) and an unknown id
        // both return 0x7D, while id 1 returns its group, 24.
        return (result <= 1)? 0x7D : result;
    }

}
