/*
 * Stand-in for the docking framework's dockable frame (vendor code, not available here). Written
 * from the reflective calls in ZenvaRo.CustomAccessible.Override.Jidesoft.OverridenAccessibleDockableFrame
 * only: getUI and the UI's title pane, which the UI keeps and paints itself rather than adding it as
 * a child of the frame. Test source, never shipped.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicPanelUI;

public class DockableFrame extends JPanel {
	private final FrameUI frameUI;

	public DockableFrame(String title) {
		super(new BorderLayout());
		frameUI = new FrameUI(title);
		setName(title);
	}

	@Override
	public FrameUI getUI() { return frameUI; }

	public static class FrameUI extends BasicPanelUI {
		private final JLabel titlePane;
		FrameUI(String title) { titlePane = new JLabel(title); }
		public JLabel getTitlePane() { return titlePane; }
	}
}
