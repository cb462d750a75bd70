/*
 * Stand-in for the floor-style tabbed pane (vendor code, not available here), written from
 * ZenvaRo.CustomAccessible.Override.Jidesoft.OverridenFloorTabbedPane: a JTabbedPane that also puts
 * one JButton per tab among its components, each button selecting its tab. Test source, never
 * shipped.
 */
package com.jidesoft.pane;

import java.awt.Component;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTabbedPane;

public class FloorTabbedPane extends JTabbedPane {
	@Override
	public void insertTab(String title, Icon icon, Component c, String tip, int index) {
		super.insertTab(title, icon, c, tip, index);
		JButton b = new TabButton(title);
		b.addActionListener(e -> setSelectedComponent(c));
		addImpl(b, null, -1);
	}

	/** The tab buttons are parts of the pane's look, not pages. */
	static class TabButton extends JButton implements javax.swing.plaf.UIResource {
		TabButton(String title) { super(title); }
	}
}
