/*
 * Checks InjectorType's static lookups: findByBrandAndVoltage lists a brand's types for a voltage
 * group, and getLimitById returns a type's voltage or, for some ids, a code, with a fallback for
 * null.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

public class InjectorTypeTest {

    @Test
    public void typesOfABrandAreListedByVoltageGroup() {
        List<InjectorType> bosch12 = InjectorType.findByBrandAndVoltage("BOSCH", 12);
        assertEquals(6, bosch12.size());
        assertTrue(bosch12.stream().allMatch(t -> t.voltage == 12 && t.brand.equals("BOSCH")));
        // voltages above 24 fall into the piezo group 1
        assertEquals(InjectorType.findByBrandAndVoltage("SIEMENS", 1).size(),
                InjectorType.findByBrandAndVoltage("SIEMENS", 140).size());
    }

    @Test
    public void limitIsTheVoltageOrThePiezoCode() {
        // Id 1 yields its voltage 24; ids 61, 63 and 30 yield codes, and null yields the same 0x7D
        // as id 30.
        assertEquals(Integer.valueOf(24), InjectorType.getLimitById(1));
        assertEquals(Integer.valueOf(0x8C), InjectorType.getLimitById(61));
        assertEquals(Integer.valueOf(0xA0), InjectorType.getLimitById(63));
        assertEquals(Integer.valueOf(0x7D), InjectorType.getLimitById(30));
        assertEquals(Integer.valueOf(0x7D), InjectorType.getLimitById(null));
    }
}
