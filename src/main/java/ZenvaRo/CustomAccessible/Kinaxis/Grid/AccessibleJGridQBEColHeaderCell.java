/*
 * A cell of the grid's QBE (query by example) row: named by the QBE value of its column, placed
 * on the grid's QBE row; "click" opens the QBE menu for the column.
 */
package ZenvaRo.CustomAccessible.Kinaxis.Grid;

import ZenvaRo.CustomAccessible.CustomAccessibleRole;
import ZenvaRo.CustomAccessible.Kinaxis.AccessibleJGrid;

import javax.accessibility.AccessibleRole;

public class AccessibleJGridQBEColHeaderCell extends AccessibleJGridCell
{
    public AccessibleJGridQBEColHeaderCell(AccessibleJGrid accessibleJGrid, AccessibleJGridQBEColHeader header, int row, int col, int indexInParent, int qbeRowId)
    {
        super(accessibleJGrid, header, row, col, indexInParent, qbeRowId);
    }

    protected int getGridRow()
    {
        return gridId;
    }

    public String getAccessibleName()
    {
        return accessibleJGrid.getQBERowCellData(col);
    }

    public AccessibleRole getAccessibleRole()
    {
        return CustomAccessibleRole.HEADER_CELL;
    }

    public boolean doAccessibleAction(int i)
    {
        return i == 0 && accessibleJGrid.showQBEMenu(getGridRow(), getGridColumn());
    }
}
