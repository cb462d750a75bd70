/*
 * Stand-in for the Kinaxis dashboard split pane (vendor code, not available here), written from
 * ZenvaRo.CustomAccessible.Override.Kinaxis.OverridenAccessibleDashboardSplitPane, which reads only
 * its components: a panel that lays its two parts out side by side at a divider. Test source, never
 * shipped.
 */
package com.kinaxis.web.dashboard;

import java.awt.Component;
import javax.swing.JPanel;

public class DashboardSplitPane extends JPanel {
	int divider;

	public DashboardSplitPane(Component left, Component right, int divider) {
		super(null);
		this.divider = divider;
		add(left);
		add(right);
	}

	@Override
	public void doLayout() {
		getComponent(0).setBounds(0, 0, divider, getHeight());
		getComponent(1).setBounds(divider, 0, getWidth() - divider, getHeight());
	}
}
