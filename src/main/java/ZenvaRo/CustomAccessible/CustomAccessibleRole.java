/*
 * Roles the JDK does not define. Each constant is a single instance, so roles compare with ==, and
 * its key is also its display string, since the JDK resource bundle has no entry for it.
 */
package ZenvaRo.CustomAccessible;

import javax.accessibility.AccessibleRole;

public class CustomAccessibleRole extends AccessibleRole
{
	public static final CustomAccessibleRole TABLE_HEADER = new CustomAccessibleRole("table header");
	public static final CustomAccessibleRole HEADER_CELL = new CustomAccessibleRole("header cell");
	public static final CustomAccessibleRole TABLE_ROW_HEADER = new CustomAccessibleRole("table row header");
	public static final CustomAccessibleRole TABLE_HEADER_FILTER = new CustomAccessibleRole("table header filter");
	public static final CustomAccessibleRole CHART = new CustomAccessibleRole("chart");

	protected CustomAccessibleRole(String key)
	{
		super(key);
	}
}
