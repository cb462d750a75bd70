/*
 * A cell of the grid's column heading: named by the heading data of its heading row and column,
 * placed on the grid's heading row (the heading row id) in its column.
 */
package ZenvaRo.CustomAccessible.Kinaxis.Grid;

import ZenvaRo.CustomAccessible.CustomAccessibleRole;
import ZenvaRo.CustomAccessible.Kinaxis.AccessibleJGrid;

import javax.accessibility.AccessibleRole;

public class AccessibleJGridColHeaderCell extends AccessibleJGridCell
{
    public AccessibleJGridColHeaderCell(AccessibleJGrid accessibleJGrid, AccessibleJGridColHeader header, int row, int col, int indexInParent, int headingRowId)
    {
        super(accessibleJGrid, header, row, col, indexInParent, headingRowId);
    }

    protected int getGridRow()
    {
        return gridId;
    }

    public String getAccessibleName()
    {
        return accessibleJGrid.getHeaderData(row, col);
    }

    public AccessibleRole getAccessibleRole()
    {
        return CustomAccessibleRole.HEADER_CELL;
    }
}
