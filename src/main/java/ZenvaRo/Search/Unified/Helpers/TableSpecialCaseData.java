/*
 * A table cell (row, column) that a tag names exactly; only that cell of a table is walked.
 */
package ZenvaRo.Search.Unified.Helpers;

public class TableSpecialCaseData
{
    private final int row;
    private final int col;

    public TableSpecialCaseData(int row, int col)
    {
        this.row = row;
        this.col = col;
    }

    public int getRow()
    {
        return this.row;
    }

    public int getCol()
    {
        return this.col;
    }
}
