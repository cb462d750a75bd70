/*
 * Stand-in for the Kinaxis point labeler (vendor code, not available here), loaded by name in
 * ZenvaRo.CustomAccessible.Kinaxis.AccessibleJidePieChart: built on a chart model, it labels a point
 * with its name and its share of the total. Test source, never shipped.
 */
package com.kinaxis.web.chart;

public class FormatValuePointLabeler {
	private final PieChartPanel.Model model;

	FormatValuePointLabeler(PieChartPanel.Model model) { this.model = model; }

	String getDisplayText(PieChartPanel.Point p) {
		return p.label + " " + Math.round(100 * p.value / model.total()) + "%";
	}
}
