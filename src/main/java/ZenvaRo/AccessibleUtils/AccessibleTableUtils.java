/*
 * Wraps Java Accessibility table access for the bridge: it counts rows and columns, maps a flat
 * child index to a cell position, reads cell contexts, writes text into JTable cells and builds
 * lists of column names. getAccessibleTableFromContext records each table it returns against its
 * owning context in a shared Hashtable. getContextFromAccessibleTable reads that map back, so a
 * table must pass through the first method before the reverse lookup can find it. Component
 * lookups go through AccessibleComponentUtils, taken from the static
 * UiPathBridgeImpl.theAccessBridge, which must be set before those methods run.
 */
package ZenvaRo.AccessibleUtils;

import ZenvaRo.CustomAccessible.AccessibleCustomComponent;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.UiPathBridgeImpl;

import java.awt.Component;
import java.awt.Point;
import java.util.Hashtable;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleTable;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class AccessibleTableUtils {
    private UiPathLogger logger = UiPathLoggerManager.getLogger();

    /**
     * Maps each AccessibleTable returned by getAccessibleTableFromContext to the AccessibleContext
     * it came from; this class only adds entries. A Hashtable rejects null keys and values, and
     * the null check before put keeps it from seeing one.
     */
    Hashtable hashtab = new Hashtable();

    /*
     * getAccessibleTableFromContext
     *
     */
    public AccessibleTable getAccessibleTableFromContext(AccessibleContext ac) {
        AccessibleTable at;

        // At or after 1.3 AccessibleTable implemented
        String vmversion = getAccessBridge().getJavaVersionProperty();

        // The version is compared as a string, character by character, so "1.8.0" sorts after
        // "1.3" and passes; a null property makes the method return null.
        if (vmversion != null && vmversion.compareTo("1.3") >= 0) {
            if (ac != null) {
                // Get the AccessibleTable
                at = ac.getAccessibleTable();
                if (at != null) {
                    // Registering the table here is what lets getContextFromAccessibleTable, which
                    // parseObject in AccessibleTextUtils calls, turn the table back into its
                    // context.
                    hashtab.put(at, ac);
                    return at;
                }
            }
        }

        return null;
    }

    /*
    * getContextFromAccessibleTable
    *
    */
    public AccessibleContext getContextFromAccessibleTable(AccessibleTable at) {
        // Tables are registered by getAccessibleTableFromContext
        Object look_up = hashtab.get(at);

        // For a table that was never registered the lookup gives null, and instanceof is false for
        // null, so the method returns null instead of throwing.
        if (look_up instanceof AccessibleContext)
            return (AccessibleContext) look_up;
        else
            return null;
    }

    /*
     * Returns the number of table rows, -1 on failure
     */
    public int getAccessibleTableRowCount(AccessibleContext ac) {
        AccessibleTable at;
        // -1 marks failure and stays distinct from a real table with 0 rows; the column count
        // below follows the same rule.
        int result = -1;
        logger.debug("Start");
        if (ac != null) {
            at = ac.getAccessibleTable();
            if (at != null) {
                result = at.getAccessibleRowCount();
                logger.debug("Result = " + result);
                return result;
            }
        }
        logger.debug("getAccessibleTableRowCount FAILED");
        return result;
    }

    /*
     * Returns the number of table columns, -1 on failure
     */
    public int getAccessibleTableColumnCount(AccessibleContext ac) {
        AccessibleTable at;
        int result = -1;
        logger.debug("Start");
        if (ac != null) {
            at = ac.getAccessibleTable();
            if (at != null) {
                result = at.getAccessibleColumnCount();
                logger.debug("Result = " + result);
                return result;
            }
        }
        logger.debug("getAccessibleTableColumnCount FAILED");
        return result;
    }

    /*
     * getAccessibleTableCellAccessibleContext
     *
     */
    public AccessibleContext getAccessibleTableCellAccessibleContext(AccessibleTable at, int row, int column) {
        if (at == null)
            return null;

        // Any exception thrown by the table implementation is logged and turned into null, so
        // callers such as the cell loop in parseObject keep going.
        try {
            AccessibleContext result = null;
            logger.trace("at = " + at.getClass());
            // An empty cell slot, where getAccessibleAt gives null, returns null without any log
            // entry.
            Accessible a = at.getAccessibleAt(row, column);
            if (a != null) {
                result = a.getAccessibleContext();
                logger.trace("Returning = " + result.getClass());
            }
            return result;
        } catch (Exception ex) {
            logger.exception("Exception", ex);
        }
        return null;
    }

    /*
    * Set the contents in a label object that is inside a JTable
    * Returns false if failed
    */
    public boolean setLabelInJTable(AccessibleContext ac, String text) {
        logger.trace("Start");
        // ac is dereferenced without a null check, so callers must pass a non-null context; only
        // LABEL and TEXT roles go further.
        if (ac.getAccessibleRole() != AccessibleRole.LABEL &&
                ac.getAccessibleRole() != AccessibleRole.TEXT) {
            logger.error("Not a label or text");
            return false;
        }

        // Check if parent is a table
        Accessible parent = ac.getAccessibleParent();
        Component component = getAccessibleComponentUtils().getComponentFromAccessible(parent);
        if (component instanceof JTable) {
            try {
                JTable jtab = (JTable) component;
                // The cell's index in its parent is a flat row-major index into the table, which
                // getAccessibleTableRow and getAccessibleTableColumn split; with 3 columns, index
                // 7 gives row 7/3 = 2 and column 7%3 = 1.
                int index = ac.getAccessibleIndexInParent();
                AccessibleTable at = parent.getAccessibleContext().getAccessibleTable();
                // Map the view position to model indices
                int row = jtab.convertRowIndexToModel(getAccessibleTableRow(at, index));
                int column = jtab.convertColumnIndexToModel(getAccessibleTableColumn(at, index));

                // Check if cell is editable
                TableModel model = jtab.getModel();
                if (model == null) {
                    logger.error("Model is null");
                    return false;
                }
                // Only editable cells are written; for a read-only cell the method returns false
                // and leaves the model untouched.
                if (model.isCellEditable(row, column)) {
                    // Set cell contents
                    model.setValueAt(text, row, column);
                    // repaint makes the JTable redraw so the new model value shows.
                    jtab.repaint();
                } else {
                    logger.error("The cell is not editable");
                    return false;
                }
            } catch (Exception ce) {
                // Any exception, including one from the index conversion, is logged and reported
                // as false.
                logger.error("Exception" + ce);
                return false;
            }
        } else {
            logger.error("Label not inside JTable");
            return false;
        }


        logger.trace("End");

        // true is returned only after the model has been written.
        return true;
    }


    /*
     * getChildFromTable
     */
    public AccessibleContext getChildFromTable(Point point, AccessibleContext ac) {
        // Resolves a screen point to the table cell under it: it takes the context's component,
        // converts the point to coordinates local to that component, and asks the component for
        // the child at that spot.
        AccessibleComponent ts;
        AccessibleContext tsContext;
        Accessible accessible;

        try {
            // Guard against bad parameter values
            if (ac == null) {
                return null;
            }

            //
            // Get the Table containing the Cell(s)
            //

            // Determine this AccessibleContext's AccessibleComponent (if any)
            ts = ac.getAccessibleComponent();
            if (ts == null) {
                return null;
            }

            // Get this object's location on the screen
            Point componentLocation = ts.getLocationOnScreen();
            if (componentLocation == null)
                return null;

            // Determine the equivalent component coordinates of the supplied screen coordinates
            Point componentPoint = new Point(point);
            // Subtracting the component's screen origin turns screen coordinates into local ones;
            // a point at (150, 220) over a component at (100, 200) becomes (50, 20).
            componentPoint.translate(-componentLocation.x, -componentLocation.y);

            // Ask this AccessibleComponent for the AccessibleContext at the specified point
            accessible = ts.getAccessibleAt(componentPoint);
            if (accessible == null) {
                // When no child lies at the point, the table context itself is returned, so a
                // point over empty table area still resolves to the table.
                return ac;
            }

            tsContext = accessible.getAccessibleContext();
            if (tsContext == null) {
                return null;
            }
            return tsContext;
        } catch (java.lang.UnsupportedOperationException ignore) {
            // A component whose getAccessibleAt is unsupported gives a warning and null instead of
            // an exception.
            logger.warning("Getting accessible from point not implemented");
            return null;
        } catch (java.lang.Exception ex) {
            logger.exception("Exception when trying to find table cell. ", ex);
            return null;
        }
    }

    /*
     * getAccessibleTableRow
     *
     */
    public int getAccessibleTableRow(AccessibleTable at, int c) {
        // The row is the flat index divided by the column count; index 10 in a 4-column table is
        // row 2.
        if (at == null)
            return -1;
        // NB: does not check result of c / at.getAccessibleColumnCount()
        return (c / at.getAccessibleColumnCount());
    }

    /*
     * getAccessibleTableColumn
     *
     */
    public int getAccessibleTableColumn(AccessibleTable at, int c) {
        // The column is the remainder of the same division; index 10 with 4 columns is column 2,
        // so together with getAccessibleTableRow one index gives both coordinates.
        if (at == null)
            return -1;
        // NB: does not check result of c % at.getAccessibleColumnCount()
        return (c % at.getAccessibleColumnCount());
    }

    /*
     * Get column headers for table/grid
     */
    public String[] GetColumnNames(AccessibleContext ac, int columns, boolean resolveNamingConflicts) {
        // Always returns exactly columns names. With resolveNamingConflicts it tries the JTable
        // header first, then the accessible column header, and then makes duplicate names unique.
        // Otherwise, or when both sources fail, it falls back to "Column-0", "Column-1" and so on.
        logger.trace("Start");
        AccessibleTable at;

        // Check for valid parameter
        if (ac == null) {
            logger.error("invalid parameter: ac");
            return null;
        }

        int i;
        String columnNames[] = null;

        // Name the columns via a header?
        if (resolveNamingConflicts) {
            // force naming by header
            Component component = getAccessibleComponentUtils().getComponentFromAccessibleContext(ac);
            if (component instanceof JTable) {
                JTable jtab = (JTable) component;
                JTableHeader theader = jtab.getTableHeader();
                if (theader != null) {
                    TableColumnModel tColmod = theader.getColumnModel();
                    if (tColmod != null) {
                        int headerColumns = tColmod.getColumnCount();
                        if (headerColumns > 0) {
                            // The array is sized by the caller's columns rather than by
                            // headerColumns, so any columns beyond the header's count get
                            // generated names.
                            columnNames = new String[columns];

                            for (i = 0; i < columns; i++) {
                                String columName = null;

                                if (i < headerColumns) {
                                    TableColumn column = tColmod.getColumn(i);
                                    if (column != null) {
                                        columName = column.getHeaderValue().toString();
                                    }
                                }

                                // Missing or blank header text becomes "Column-" plus the index,
                                // so an empty third header becomes "Column-2"; real names are
                                // trimmed.
                                if (columName == null || columName.trim().equals("")) {
                                    columName = "Column-" + String.valueOf(i);
                                } else {
                                    columName = columName.trim();
                                }
                                columnNames[i] = columName;
                            }
                        }
                    }
                }
            }

            // Table headers failed ?
            if (columnNames == null) {
                // Get AccessibleTable
                at = ac.getAccessibleTable();
                if (at != null) {
                    AccessibleTable ath = at.getAccessibleColumnHeader();
                    if (ath != null) {
                        int headerColumnOffset = 0;

                        // For a custom header with at least as many columns as requested, headerColumnOffset
                        // shifts reads to its rightmost columns; 5 header columns and 3 requested
                        // give headerColumnOffset = 2, so header columns 2, 3 and 4 are read.
                        if ((ath instanceof AccessibleCustomComponent) &&
                                ((ath.getAccessibleColumnCount() - columns) >= 0)) {
                            headerColumnOffset = ath.getAccessibleColumnCount() - columns;
                        }

                        // Check the last row header
                        int rowCount = Math.max(0, ath.getAccessibleRowCount() - 1);
                        columnNames = new String[columns];

                        for (i = 0; i < columns; i++) {
                            String columName = "Column-" + String.valueOf(i);

                            for (int j = rowCount; j >= 0; j--) {
                                Accessible column = ath.getAccessibleAt(j, i + headerColumnOffset);
                                if (column == null)
                                    continue;
                                AccessibleContext header = column.getAccessibleContext();
                                if (header == null)
                                    continue;
                                String name = header.getAccessibleName();
                                if (name != null && !name.trim().equals("")) {
                                    columName = name.trim();
                                    break;
                                }
                            }
                            columnNames[i] = columName;
                        }
                    }
                }
            }

            // Make column header unique
            if (columnNames != null) {
                // processed marks names already renamed as duplicates, so they are not used as the
                // base of another pass.
                boolean[] processed = new boolean[columns];
                // Initially all columns have not been processed
                for (i = 0; i < columns; i++)
                    processed[i] = false;

                int m = 1;

                // Add a dash, followed by an incrementing digit to any duplicate column header
                for (i = 0; i < columns; i++) {
                    if (!processed[i]) {
                        m = 1;
                        for (int j = i + 1; j < columns; j++) {
                            if (columnNames[j] != null && columnNames[j].equals(columnNames[i])) {
                                columnNames[j] += "-" + String.valueOf(++m);
                                processed[j] = true;
                            }
                        }
                    }
                }
            }
        }

        // Column names not resolved yet ?
        if (columnNames == null) {
            // Reached when resolveNamingConflicts is false or when neither header source produced
            // names.
            columnNames = new String[columns];

            for (i = 0; i < columns; i++) {
                columnNames[i] = "Column-" + String.valueOf(i);
            }
        }

        for (i = 0; i < columns; i++) {
            logger.trace("Column: " + i + ": " + columnNames[i]);
        }

        logger.trace("End");
        return columnNames;
    }

    /*
     * getAccessBridge
     */
    private UiPathBridgeImpl getAccessBridge() {
        // Reads the bridge held in a static field; every helper lookup in this class depends on
        // that field being set.
        return UiPathBridgeImpl.theAccessBridge;
    }

    public AccessibleComponentUtils getAccessibleComponentUtils() {
        // The component helper comes from the bridge rather than being stored here, so this class
        // always uses the instance the bridge currently provides.
        return getAccessBridge().getAccComponentUtils();
    }
}
