/*
 * Checks TestPlan persistence in two ways. Plans saved to the database for a saved Injector come
 * back from reload with their values and outlet flags, and they vanish when the injector is
 * deleted. Plans held in the static TestPlan.data survive a Jackson round trip of an Injector,
 * since reading the JSON refills that list. Both tests clear TestPlan.data first because it is
 * shared static state.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.Test;

public class InjectorTestPlanTest {

    /**
     * Builds an unsaved plan with fixed pressure 800, duration 500 and filling 20.5; only item,
     * name, outlet and variation differ between calls.
     */
    private static TestPlan plan(Long injectorId, int item, String name, boolean outlet, Double variation) {
        TestPlan plan = new TestPlan(injectorId);
        plan.setItem(item);
        plan.setName(name);
        plan.setPressure(800);
        plan.setDuration(500);
        plan.setFilling(20.5);
        plan.setVariation(variation);
        plan.setOutlet(outlet);
        return plan;
    }

    @Test(timeout = 30000)
    public void injectorWithTwoPlansIsSavedReloadedAndDeleted() {
        Injector injector = new Injector();
        injector.setName("PLAN-TEST");
        assertTrue(injector.save());
        Long id = injector.getID();
        TestPlan.data.clear();
        // Saved against item order, so EM (item 1) is saved second yet is expected first after the
        // reload.
        assertTrue(plan(id, 2, "VL", true, null).save());
        assertTrue(plan(id, 1, "EM", false, 10.0).save());

        TestPlan.reload(true, id);
        assertEquals(2, TestPlan.data.size());
        TestPlan first = TestPlan.data.get(0);
        assertEquals("EM", first.getName());
        assertEquals(Double.valueOf(20.5), first.getFilling());
        assertFalse(first.isOutlet());
        assertTrue(TestPlan.data.get(1).isOutlet());
        // The VL plan was saved with a null variation, which must come back as null.
        assertNull(TestPlan.data.get(1).getVariation());

        Injector.reload();
        assertTrue(Injector.data.stream().anyMatch(i -> id.equals(i.getID()) && i.isExt()));
        // Deleting the injector also removes its plans, as the empty reload below shows, and drops
        // it from Injector.data.
        assertTrue(injector.delete());
        TestPlan.reload(true, id);
        assertTrue(TestPlan.data.isEmpty());
        Injector.reload();
        assertFalse(Injector.data.stream().anyMatch(i -> id.equals(i.getID()) && i.isExt()));
    }

    @Test
    public void planResultsSurviveTheHistoryJson() throws Exception {
        TestPlan.data.clear();
        TestPlan plan = plan(5L, 1, "VL", true, 3.0);
        plan.setResult(3, 12.5);
        plan.setSelected(false);
        TestPlan.data.add(plan);
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        String json = mapper.writeValueAsString(new Injector());

        TestPlan.data.clear();
        // The returned Injector is discarded; reading refills TestPlan.data, which the assertions
        // inspect.
        mapper.readValue(json, Injector.class);
        TestPlan loaded = TestPlan.data.get(0);
        assertEquals(Double.valueOf(12.5), loaded.getResult(3));
        assertTrue(loaded.isOutlet());
        assertFalse(loaded.isSelected());
        assertEquals(Long.valueOf(5L), loaded.getInjector());
        assertTrue(TestPlan.isExistsResult());
    }
}
