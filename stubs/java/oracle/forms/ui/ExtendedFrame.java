/*
 * Stand-in for the Oracle Forms internal frame (vendor code, not available here), named by
 * ZenvaRo.CustomAccessible.Override.Oracle.OverridenExtendedFrame: an internal frame that holds a
 * form's items. Test source, never shipped.
 */
package oracle.forms.ui;

import javax.swing.JInternalFrame;

public class ExtendedFrame extends JInternalFrame {
	public ExtendedFrame(String title) { super(title, true, true, true, true); }
}
