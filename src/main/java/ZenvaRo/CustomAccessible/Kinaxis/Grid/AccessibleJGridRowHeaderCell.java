/*
 * A cell of the grid's row selector column: named by the row button value of its row, placed in
 * the grid's heading column (the column id the grid reports for the row selectors).
 */
package ZenvaRo.CustomAccessible.Kinaxis.Grid;

import ZenvaRo.CustomAccessible.CustomAccessibleRole;
import ZenvaRo.CustomAccessible.Kinaxis.AccessibleJGrid;

import javax.accessibility.AccessibleRole;

public class AccessibleJGridRowHeaderCell extends AccessibleJGridCell
{
    public AccessibleJGridRowHeaderCell(AccessibleJGrid accessibleJGrid, AccessibleJGridRowHeader header, int row, int col, int indexInParent, int headingColId)
    {
        super(accessibleJGrid, header, row, col, indexInParent, headingColId);
    }

    protected int getGridColumn()
    {
        return gridId;
    }

    public String getAccessibleName()
    {
        return accessibleJGrid.getRowHeaderCellValue(row);
    }

    public AccessibleRole getAccessibleRole()
    {
        return CustomAccessibleRole.HEADER_CELL;
    }
}
