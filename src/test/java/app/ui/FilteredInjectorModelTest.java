/*
 * Checks that FilteredInjectorModel mirrors its DefaultListModel source until a filter is set, and
 * that after refresh() it holds only accepted elements, including one added to the source later.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import javax.swing.DefaultListModel;
import org.junit.Test;

public class FilteredInjectorModelTest {

    @Test
    public void showsOnlyAcceptedElementsAfterRefresh() {
        DefaultListModel<String> source = new DefaultListModel<>();
        source.addElement("CR-1");
        source.addElement("PUMP");
        FilteredInjectorModel model = new FilteredInjectorModel(source);
        assertEquals(2, model.getSize());

        model.setFilter(element -> element.toString().startsWith("CR"));
        source.addElement("CR-2");
        model.refresh();
        assertEquals(2, model.getSize());
        // CR-1 and CR-2 pass while PUMP drops out, so the later CR-2 sits at index 1.
        assertEquals("CR-2", model.getElementAt(1));
    }
}
