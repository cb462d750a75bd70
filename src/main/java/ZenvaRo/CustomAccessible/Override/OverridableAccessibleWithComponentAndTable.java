/*
 * Adds AccessibleTable forwarding on top of the component forwarding it inherits, for objects
 * whose accessible context offers a table. The constructor runs the component resolution first
 * through super(obj) and then resolves the table the same way: first from getAccessibleTable on
 * the base context, then by using the context itself when it implements AccessibleTable.
 * getAccessibleTable returns this wrapper, or null when neither offers a table. Every table
 * query and mutation is passed to the resolved table with its row and column arguments
 * unchanged. There is no translation or bounds checking of indexes in this class.
 */
package ZenvaRo.CustomAccessible.Override;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleTable;

public class OverridableAccessibleWithComponentAndTable extends OverridableAccessibleWithComponent implements AccessibleTable {
    /**
     * Set once during construction; the table methods below use it with no null check, as
     * getAccessibleTable hands out this wrapper only when it is set.
     */
    private AccessibleTable baseAccessibleTable;

    public OverridableAccessibleWithComponentAndTable(Object obj) {
        super(obj);
        if (baseAccessibleContext != null) {
            // By this point the superclass has already resolved the component, so a failure here
            // does not affect the component methods.
            this.baseAccessibleTable = baseAccessibleContext.getAccessibleTable();
        }

        // Same fallback as for the component: the base context itself is used when it implements
        // the table interface directly.
        if (baseAccessibleTable == null && baseAccessibleContext instanceof AccessibleTable) {
            this.baseAccessibleTable = (AccessibleTable) baseAccessibleContext;
        }

        // Only logs, so a wrapper without a table can still be constructed.
        if (baseAccessibleTable == null) {
            logger.error("BaseAccessibleTable could not be initialized");
        }
    }

    @Override
    public AccessibleTable getAccessibleTable() {
        // Returns the wrapper so that any later subclass override of a table method is honoured;
        // null when no table was found.
        return baseAccessibleTable != null ? this : null;
    }

    @Override
    protected boolean shouldInitializeChildrenParent() {
        // Overrides the base-class hook so that it answers false for table wrappers, where the
        // inherited default is not used.
        return false;
    }

    @Override
    public Accessible getAccessibleCaption() {
        return baseAccessibleTable.getAccessibleCaption();
    }

    @Override
    public void setAccessibleCaption(Accessible accessible) {
        baseAccessibleTable.setAccessibleCaption(accessible);
    }

    @Override
    public Accessible getAccessibleSummary() {
        return baseAccessibleTable.getAccessibleSummary();
    }

    @Override
    public void setAccessibleSummary(Accessible accessible) {
        baseAccessibleTable.setAccessibleSummary(accessible);
    }

    @Override
    public int getAccessibleRowCount() {
        // The row and column counts come straight from the base table, so they set the valid index
        // ranges for the cell methods below.
        return baseAccessibleTable.getAccessibleRowCount();
    }

    @Override
    public int getAccessibleColumnCount() {
        return baseAccessibleTable.getAccessibleColumnCount();
    }

    @Override
    public Accessible getAccessibleAt(int r, int c) {
        // The int overload resolves a cell by row (r) and column (c). It is separate from the
        // inherited Point overload, which asks the component for the child at a screen point.
        return baseAccessibleTable.getAccessibleAt(r, c);
    }

    @Override
    public int getAccessibleRowExtentAt(int r, int c) {
        // The extent is the number of rows the cell at (r, c) spans, as reported by the base
        // table. For example, a cell merged over two rows reports 2.
        return baseAccessibleTable.getAccessibleRowExtentAt(r, c);
    }

    @Override
    public int getAccessibleColumnExtentAt(int r, int c) {
        return baseAccessibleTable.getAccessibleColumnExtentAt(r, c);
    }

    @Override
    public AccessibleTable getAccessibleRowHeader() {
        // Returns the base table's header object, not a wrapper, so the caller works on the base
        // header directly.
        return baseAccessibleTable.getAccessibleRowHeader();
    }

    @Override
    public void setAccessibleRowHeader(AccessibleTable accessibleTable) {
        baseAccessibleTable.setAccessibleRowHeader(accessibleTable);
    }

    @Override
    public AccessibleTable getAccessibleColumnHeader() {
        return baseAccessibleTable.getAccessibleColumnHeader();
    }

    @Override
    public void setAccessibleColumnHeader(AccessibleTable accessibleTable) {
        baseAccessibleTable.setAccessibleColumnHeader(accessibleTable);
    }

    @Override
    public Accessible getAccessibleRowDescription(int r) {
        return baseAccessibleTable.getAccessibleRowDescription(r);
    }

    @Override
    public void setAccessibleRowDescription(int r, Accessible accessible) {
        baseAccessibleTable.setAccessibleRowDescription(r, accessible);
    }

    @Override
    public Accessible getAccessibleColumnDescription(int c) {
        return baseAccessibleTable.getAccessibleColumnDescription(c);
    }

    @Override
    public void setAccessibleColumnDescription(int c, Accessible accessible) {
        baseAccessibleTable.setAccessibleColumnDescription(c, accessible);
    }

    @Override
    public boolean isAccessibleSelected(int r, int c) {
        return baseAccessibleTable.isAccessibleSelected(r, c);
    }

    @Override
    public boolean isAccessibleRowSelected(int r) {
        return baseAccessibleTable.isAccessibleRowSelected(r);
    }

    @Override
    public boolean isAccessibleColumnSelected(int c) {
        return baseAccessibleTable.isAccessibleColumnSelected(c);
    }

    @Override
    public int[] getSelectedAccessibleRows() {
        // Whatever array the base table returns, including an empty or null one, is handed back
        // unchanged.
        return baseAccessibleTable.getSelectedAccessibleRows();
    }

    @Override
    public int[] getSelectedAccessibleColumns() {
        return baseAccessibleTable.getSelectedAccessibleColumns();
    }
}
