/*
 * Wraps an Oracle Forms internal frame (ExtendedFrame). Its children get this wrapper as their
 * parent, so AccessibleActionUtils finds it among an item's ancestors and asks it for focus
 * before running an action on the item.
 */
package ZenvaRo.CustomAccessible.Override.Oracle;

import ZenvaRo.CustomAccessible.Override.OverridableAccessibleWithComponent;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;

public class OverridenExtendedFrame extends OverridableAccessibleWithComponent {

	public OverridenExtendedFrame(Object source) {
		super(source);
	}

	/**
	 * Makes the frame the selected one, which moves the focus into it, and lets the queued focus
	 * events run, so the frame is active when the caller's action runs.
	 */
	@Override
	public void requestFocus() {
		try {
			((JInternalFrame)source).setSelected(true);
		} catch (PropertyVetoException e) {
			logger.warning("Frame selection vetoed");
		}
		SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		EventQueue.invokeLater(loop::exit);
		loop.enter();
	}
}
