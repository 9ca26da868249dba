/*
 * Exposes the shared Injector.data list to a JList, reading its size and elements live on every
 * call and holding no copy.
 */
package ui.main;

import javax.swing.AbstractListModel;

import app.ui.Injector;

// модель списка форсунок поверх Injector.data
final class InjectorListModel extends AbstractListModel<Injector> {

  @Override
  public final int getSize() {
    return Injector.data.size();
  }

  @Override
  public final Injector getElementAt(int index) {
    return Injector.data.get(index);
  }
}
