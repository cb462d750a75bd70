/*
 * Stand-in for the Kinaxis pie-chart panel and its inner chart component (vendor code, not
 * available here). Written from the reflective calls in
 * ZenvaRo.CustomAccessible.Kinaxis.AccessibleJidePieChart only: the inner component's getModel, the
 * model's points with their segmentIndex, the outer panel's chartModel with its click actions.
 * Test source, never shipped.
 */
package com.kinaxis.web.chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class PieChartPanel extends JPanel {
	Model chartModel = new Model();
	public final PieChart chart = new PieChart();

	public PieChartPanel() {
		super(new java.awt.BorderLayout());
		add(chart);
	}

	public void addSlice(String label, double value, Action click) {
		Point p = new Point(chartModel.points.size(), label, value);
		chartModel.points.add(p);
		if (click != null) chartModel.actions.put(p.segmentIndex, new Action[] {click});
	}

	/** The chart itself; its model is the enclosing panel's. */
	public class PieChart extends JComponent {
		public Model getModel() { return PieChartPanel.this.chartModel; }
	}

	public static class Point {
		int segmentIndex;
		String label;
		double value;
		Point(int i, String label, double value) { segmentIndex = i; this.label = label; this.value = value; }
	}

	public static class Model {
		List<Point> points = new ArrayList<>();
		Map<Integer, Action[]> actions = new HashMap<>();
		public int getPointCount() { return points.size(); }
		public Point getPoint(int i) { return points.get(i); }
		double total() { double t = 0; for (Point p : points) t += p.value; return t; }
		private boolean hasClickActions(int i) { return actions.containsKey(i); }
		private Action[] getClickActions(int i) { return actions.get(i); }
	}
}
