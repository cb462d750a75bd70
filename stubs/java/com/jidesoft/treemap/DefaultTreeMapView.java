/*
 * Stand-in for the tree-map view (vendor code, not available here). Written from the reflective
 * calls in ZenvaRo.CustomAccessible.Kinaxis.AccessibleDefaultTreeMapView only: the view's model with
 * its current root, nodes with names, children and bounds (laid out slice-and-dice by weight when
 * the view is laid out), settings with tooltip fields and their label flags, and field values.
 * Test source, never shipped.
 */
package com.jidesoft.treemap;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;

public class DefaultTreeMapView extends JComponent {
	final Model model;

	public DefaultTreeMapView(Model model) { this.model = model; }

	public Model getModel() { return model; }

	@Override
	public void doLayout() {
		if (model.root != null) model.root.layout(new Rectangle2D.Double(0, 0, getWidth(), getHeight()), true);
	}

	public static class Node {
		final String name;
		final double weight;
		final List<Node> children = new ArrayList<>();
		final Map<String, String> values = new HashMap<>();
		Rectangle2D bounds = new Rectangle2D.Double();

		public Node(String name, double weight, Node... kids) {
			this.name = name; this.weight = weight;
			for (Node k : kids) children.add(k);
		}
		public Node value(String field, String v) { values.put(field, v); return this; }
		public String getNodeName() { return name; }
		public int getChildCount() { return children.size(); }
		public Iterable<Node> getChildren() { return children; }
		public Rectangle2D getBounds() { return bounds; }

		double total() { double t = 0; for (Node k : children) t += k.weight; return t; }

		void layout(Rectangle2D r, boolean horizontal) {
			bounds = r;
			double off = 0, t = total();
			for (Node k : children) {
				double f = k.weight / t;
				k.layout(horizontal ? new Rectangle2D.Double(r.getX() + off * r.getWidth(), r.getY(), f * r.getWidth(), r.getHeight())
						: new Rectangle2D.Double(r.getX(), r.getY() + off * r.getHeight(), r.getWidth(), f * r.getHeight()), !horizontal);
				off += f;
			}
		}
	}

	public static class Field {
		final String name;
		boolean valid = true;
		public Field(String name) { this.name = name; }
		private boolean isValid() { return valid; }
		private String getName() { return name; }
	}

	public static class FieldSettings {
		boolean showLabel;
		private Boolean getShowLabel() { return showLabel; }
	}

	public static class Settings {
		Field[] toolTipFields = new Field[0];
		final Map<Field, FieldSettings> fieldSettings = new HashMap<>();
		public void setToolTipFields(Field[] fields, boolean[] showLabel) {
			toolTipFields = fields;
			for (int i = 0; i < fields.length; i++) {
				FieldSettings s = new FieldSettings();
				s.showLabel = showLabel[i];
				fieldSettings.put(fields[i], s);
			}
		}
		private Object[] getToolTipTreeMapFields() { return toolTipFields; }
		private FieldSettings getFieldSettings(Field f) { return fieldSettings.get(f); }
	}

	public static class Model {
		final Node root;
		final Settings settings = new Settings();
		public Model(Node root) { this.root = root; }
		public Node getCurrentRoot() { return root; }
		public Settings getSettings() { return settings; }
		private String getStringValue(Node n, Field f) { return n.values.get(f.name); }
	}
}
