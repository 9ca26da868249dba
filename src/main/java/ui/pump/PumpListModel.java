/*
 * Raw list model that reads Pump.data live for its size and elements, keeping no copy.
 */
package ui.pump;

import javax.swing.AbstractListModel;

final class PumpListModel extends AbstractListModel {
    @Override
    public final int getSize() {
        return Pump.data.size();
    }

    @Override
    public final Object getElementAt(int index) {
        return Pump.data.get(index);
    }
}
