/*
 * Presents a JCheckBox's selection as a numeric accessible value in the range 0 to 1, where 1
 * means selected; reads and writes go straight to the check box.
 */
package ZenvaRo.CustomAccessible.Override.Swing;

import ZenvaRo.CustomAccessible.Override.OverridableAccessible;

import javax.accessibility.AccessibleValue;
import javax.swing.JCheckBox;

public class OverridenAccessibleJCheckBox extends OverridableAccessible implements AccessibleValue {

	JCheckBox checkBox;
	
	public OverridenAccessibleJCheckBox (Object obj) {
		super(obj);
		if (obj instanceof JCheckBox) {
			checkBox=(JCheckBox)obj;
		}
		else
			logger.error("Obj is not a JCheckBox");
	}
	
	@Override
	public Number getCurrentAccessibleValue() {
		if (checkBox.isSelected())
			return new Integer(1);
		else
			return new Integer(0);
	}

	@Override
	public boolean setCurrentAccessibleValue(Number number) {
		// Only 0 and 1 are accepted after truncation by intValue, so 1.7 selects the box, while 2
		// returns false and changes nothing.
		switch (number.intValue()) {
		case 0:
			checkBox.setSelected(false);
			checkBox.repaint();
			return true;
			
		case 1:
			checkBox.setSelected(true);
			checkBox.repaint();
			return true;
		default:
			return false;
		}
		
	}

	@Override
	public Number getMinimumAccessibleValue() {
		return new Integer(0);
	}

	@Override
	public Number getMaximumAccessibleValue() {
		return new Integer(1);
	}

}
