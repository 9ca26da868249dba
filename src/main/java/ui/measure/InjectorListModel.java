/*
 * Raw list model that reads Injector.data's size and elements on every call, keeping no copy of
 * its own.
 */
package ui.measure;

import javax.swing.AbstractListModel;

import app.ui.Injector;

final class InjectorListModel extends AbstractListModel {

   @Override
   public final int getSize() {
      return Injector.data.size();
   }

   @Override
   public final Object getElementAt(int index) {
      return Injector.data.get(index);
   }
}
