/*
 * Chooses the override or custom accessible class for an object and builds it. The choice is
 * made by class name, so vendor classes need not be on the build path: a name with a package is
 * compared with the full name of the object's class and each of its superclasses, a name without
 * one with their simple names (for vendor classes whose package is not known). The first row
 * that matches wins, so a subclass row must come before its superclass row (JDialog before
 * java.awt.Dialog). Objects that already are custom accessibles are never wrapped again. Every
 * class in the table has a public constructor taking the object.
 */
package ZenvaRo.CustomAccessible;

import ZenvaRo.CustomAccessible.JBK.AccessibleJFListView;
import ZenvaRo.CustomAccessible.JBK.AccessibleJFTree;
import ZenvaRo.CustomAccessible.Kinaxis.AccessibleDefaultTreeMapView;
import ZenvaRo.CustomAccessible.Kinaxis.AccessibleJGrid;
import ZenvaRo.CustomAccessible.Kinaxis.AccessibleJidePieChart;
import ZenvaRo.CustomAccessible.Override.AWT.OverridenAccessibleAwtCheckbox;
import ZenvaRo.CustomAccessible.Override.AWT.OverridenAccessibleAwtChoice;
import ZenvaRo.CustomAccessible.Override.AWT.OverridenAccessibleAwtDialog;
import ZenvaRo.CustomAccessible.Override.AWT.OverridenAccessibleAwtList;
import ZenvaRo.CustomAccessible.Override.Jidesoft.OverridenAccessibleDockableFrame;
import ZenvaRo.CustomAccessible.Override.Jidesoft.OverridenFloorTabbedPane;
import ZenvaRo.CustomAccessible.Override.Kinaxis.OverridenAccessibleDashboardSplitPane;
import ZenvaRo.CustomAccessible.Override.Nexaweb.OverridenAccessibleNComboBox;
import ZenvaRo.CustomAccessible.Override.Oracle.OverridenExtendedFrame;
import ZenvaRo.CustomAccessible.Override.Swing.OverriddenAccessibleJTableHeader;
import ZenvaRo.CustomAccessible.Override.Swing.OverriddenAccessibleJTree;
import ZenvaRo.CustomAccessible.Override.Swing.OverridenAccessibleJCheckBox;
import ZenvaRo.CustomAccessible.Override.Swing.OverridenAccessibleJDialog;
import ZenvaRo.CustomAccessible.Override.Swing.OverridenAccessibleJEditorPane;
import ZenvaRo.CustomAccessible.Override.Swing.OverridenAccessibleJSplitPane;
import ZenvaRo.CustomAccessible.Override.Swing.OverridenAccessibleJTable;
import ZenvaRo.CustomAccessible.Override.Swing.OverridenJLayeredPane;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;

import javax.accessibility.Accessible;

public class CustomAccessibleContextFactory
{
	private static UiPathLogger logger = UiPathLoggerManager.getLogger();

	/** Class name (full, or simple for vendor classes of unknown package) and the class to create. */
	private static final Object[][] OVERRIDES = {
		// vendor components
		{"com.jidesoft.docking.DockableFrame", OverridenAccessibleDockableFrame.class},
		{"FloorTabbedPane", OverridenFloorTabbedPane.class},
		{"DashboardSplitPane", OverridenAccessibleDashboardSplitPane.class},
		{"NComboBox", OverridenAccessibleNComboBox.class},
		{"JGrid", AccessibleJGrid.class},
		{"PieChart", AccessibleJidePieChart.class},
		{"DefaultTreeMapView", AccessibleDefaultTreeMapView.class},
		{"JFTree", AccessibleJFTree.class},
		{"JFListView", AccessibleJFListView.class},
		{"ExtendedFrame", OverridenExtendedFrame.class},
		// Swing
		{"javax.swing.JTable", OverridenAccessibleJTable.class},
		{"javax.swing.table.JTableHeader", OverriddenAccessibleJTableHeader.class},
		{"javax.swing.JTree", OverriddenAccessibleJTree.class},
		{"javax.swing.JCheckBox", OverridenAccessibleJCheckBox.class},
		{"javax.swing.JEditorPane", OverridenAccessibleJEditorPane.class},
		{"javax.swing.JSplitPane", OverridenAccessibleJSplitPane.class},
		{"javax.swing.JLayeredPane", OverridenJLayeredPane.class},
		{"javax.swing.JDialog", OverridenAccessibleJDialog.class},
		// AWT
		{"java.awt.Dialog", OverridenAccessibleAwtDialog.class},
		{"java.awt.Choice", OverridenAccessibleAwtChoice.class},
		{"java.awt.List", OverridenAccessibleAwtList.class},
		{"java.awt.Checkbox", OverridenAccessibleAwtCheckbox.class},
	};

	private static boolean isNamed(Class cls, String name)
	{
		boolean full = name.indexOf('.') >= 0;
		for (Class c = cls; c != null; c = c.getSuperclass())
		{
			if (name.equals(full ? c.getName() : c.getSimpleName()))
				return true;
		}
		return false;
	}

	/** The class to create for o, or null when o needs none or already is a custom accessible. */
	public static Class FindOverrideClass(Object o)
	{
		if (o == null || o instanceof CustomAccessible)
			return null;
		for (int i = 0; i < OVERRIDES.length; i++)
		{
			if (isNamed(o.getClass(), (String)OVERRIDES[i][0]))
				return (Class)OVERRIDES[i][1];
		}
		return null;
	}

	public static Accessible Create(Object o, Class cls)
	{
		return (Accessible)ReflectionHelpers.callDeclaredConstructor(cls, new Object[]{o});
	}

	public static Accessible Create(Object o)
	{
		Class cls = FindOverrideClass(o);
		if (cls == null)
			return null;
		return Create(o, cls);
	}
}
