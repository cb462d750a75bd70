/*
 * Lists the children of a walked element for the depth-first search, each as a new SearchResult
 * with a fresh id. They come last to first, as AccessibleChildrenUtils pushes them, so the search
 * stack visits them first to last and counts indexes in the same order as getElementInContainer
 * and getIndexInParent. For a table with table data, only the named cells are listed.
 */
package ZenvaRo.Search.Unified.Helpers;

import ZenvaRo.AccessibleUtils.AccessibleChildrenUtils;
import ZenvaRo.Search.SearchResult;
import ZenvaRo.UiPathBridgeImpl;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;

public class ChildIterationPolicy
{
    private final SearchResult parent;
    private final Vector tableData;

    public ChildIterationPolicy(SearchResult parent, Vector tableData, boolean isForMonitoring)
    {
        this.parent = parent;
        this.tableData = tableData;
    }

    public Vector getChildren()
    {
        AccessibleChildrenUtils childrenUtils = UiPathBridgeImpl.theAccessBridge.getAccChildrenUtils();
        Stack stack = new Stack();
        boolean cellsPushed = false;
        if (tableData != null && !tableData.isEmpty() && AccessibleRole.TABLE.equals(parent.element.getAccessibleRole())
            && parent.element.getAccessibleTable() != null)
        {
            // last cell first, like the children below; a cell named twice is listed once
            Set seen = new HashSet();
            for (int i = tableData.size() - 1; i >= 0; i--)
            {
                TableSpecialCaseData cell = (TableSpecialCaseData) tableData.get(i);
                if (cell != null && seen.add(cell.getRow() + "," + cell.getCol()))
                {
                    cellsPushed = childrenUtils.pushTableCell(stack, parent.element, cell.getRow(), cell.getCol()) || cellsPushed;
                }
            }
        }
        if (!cellsPushed)
        {
            childrenUtils.pushChildren(parent.element, stack);
        }

        Vector children = new Vector();
        for (int i = 0; i < stack.size(); i++)
        {
            SearchResult child = new SearchResult();
            child.element = (AccessibleContext) stack.get(i);
            children.add(child);
        }
        return children;
    }
}
