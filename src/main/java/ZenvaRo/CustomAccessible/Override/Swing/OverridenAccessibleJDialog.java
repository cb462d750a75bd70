/*
 * Wraps a JDialog, keeping it in dialog when the object has that type; all accessible behaviour is
 * inherited from OverridableAccessible unchanged.
 */
package ZenvaRo.CustomAccessible.Override.Swing;

import ZenvaRo.CustomAccessible.Override.OverridableAccessible;

import javax.swing.JDialog;

public class OverridenAccessibleJDialog extends OverridableAccessible {

	JDialog dialog=null;
	
	public OverridenAccessibleJDialog(Object obj) {
		super(obj);
		if (obj instanceof JDialog)
			dialog=(JDialog)obj;
		else
			logger.error("Obj is not javax.swing.JDialog");
	}
}
