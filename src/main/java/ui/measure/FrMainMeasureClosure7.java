package ui.measure;

import javax.swing.DefaultComboBoxModel;

final class FrMainMeasureClosure7 extends DefaultComboBoxModel {
   private FrMainMeasure owner;

   FrMainMeasureClosure7(FrMainMeasure owner) {
      this.owner = owner;
   }

   @Override
   public final Object getElementAt(int index) {
      return this.owner.injectorTypes.get(index);
   }

   @Override
   public final int getSize() {
      return this.owner.injectorTypes.size();
   }
}
