/*
 * Presents a grid component to accessibility clients, reaching its methods and private fields by
 * reflection. The constructor builds a fixed list of children once: the column and row headers
 * taken from an AccessibleJGridTable, then the QBE header and row selector when the worksheet
 * model reports QBE visible, and the table last. The public helpers read cell data, header data,
 * bounds, editability, selection and QBE values, or trigger clicks and menus. They form the bridge
 * that the grid child classes call back into. Each helper logs any exception and falls back to
 * null, false or 0.
 */
package ZenvaRo.CustomAccessible.Kinaxis;

import ZenvaRo.CustomAccessible.AccessibleCustomComponent;
import ZenvaRo.CustomAccessible.Kinaxis.Grid.AccessibleJGridQBEColHeader;
import ZenvaRo.CustomAccessible.Kinaxis.Grid.AccessibleJGridQBERowSelector;
import ZenvaRo.CustomAccessible.Kinaxis.Grid.AccessibleJGridTable;
import ZenvaRo.CustomAccessible.ReflectionHelpers;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleTable;

public class AccessibleJGrid
    extends AccessibleCustomComponent
{
    /**
     * The raw grid object, also passed to super. Every reflective call in this class targets it or
     * objects read from its fields.
     */
    private Object jGrid;
    /**
     * Filled once by initAccessibleChildren in the constructor and not rebuilt, so later changes
     * to QBE visibility or to the headers are not reflected in it.
     */
    private Vector accessibleChildren;        
    public AccessibleJGrid(Object jGrid) {
        super(jGrid);

        this.jGrid = jGrid;        
        initAccessibleChildren();
    }
    /**
     * Child order matters to index-based clients. The column header comes first, then the row
     * header (each only if non-null). With QBE visible, the QBE column header and QBE row selector
     * follow. The table is always last; without QBE it sits at index 2 when both headers exist.
     */
    private void initAccessibleChildren()
    {
        accessibleChildren = new Vector();
        if (QBERowExists())
        {
            // The table is created with this grid before its headers are asked for, so the headers
            // come from that table instance.
            AccessibleTable accessibleJGridTable = new AccessibleJGridTable(this);
            AccessibleTable gridTableHeader = accessibleJGridTable.getAccessibleColumnHeader();
            if(gridTableHeader != null)
                accessibleChildren.add(gridTableHeader);
             
            AccessibleTable gridRowHeader = accessibleJGridTable.getAccessibleRowHeader();            
            if(gridRowHeader != null)
                accessibleChildren.add(gridRowHeader);            
            
            AccessibleJGridQBEColHeader qbeColHeader = new AccessibleJGridQBEColHeader(this);
            accessibleChildren.add(qbeColHeader);            
            
            AccessibleJGridQBERowSelector qbeRowSelector = new AccessibleJGridQBERowSelector(this);
            accessibleChildren.add(qbeRowSelector);            
            
            accessibleChildren.add(accessibleJGridTable);            
            
        } else
        {
            AccessibleJGridTable accessibleJGridTable = new AccessibleJGridTable(this);            
            AccessibleTable gridTableHeader = accessibleJGridTable.getAccessibleColumnHeader();            
            if(gridTableHeader != null)
                accessibleChildren.add(gridTableHeader);
             
            AccessibleTable gridRowHeader = accessibleJGridTable.getAccessibleRowHeader();
            if(gridRowHeader != null)
                accessibleChildren.add(gridRowHeader);            
            
            accessibleChildren.add(accessibleJGridTable);            
        }

    }    

    /**
     * The grid reports itself as a viewport; the table, headers and QBE parts are its children.
     */
    public AccessibleRole getAccessibleRole()
    {
        return AccessibleRole.VIEWPORT;
    }

    public int getAccessibleChildrenCount()
    {
        return this.accessibleChildren.size();
    }

    /**
     * Out-of-range indexes return null instead of throwing from the Vector.
     */
    public Accessible getAccessibleChild(int index)
    {
        if(index < 0 || index >= this.accessibleChildren.size())
            return null;
        return (Accessible)this.accessibleChildren.get(index);
    }

    /**
     * Passes row then column to the grid's declared getCellData and casts the result to String; an
     * exception gives null.
     */
    public String getCellData(int row, int col)
    {
        try
        {
            return (String)ReflectionHelpers.callDeclaredMethod(this.jGrid, "getCellData", new Object[] {
                        new Integer(row), new Integer(col)
                    });
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return null;
    }

    public String getHeaderData(int heading, int col)
    {
        try
        {
            return (String)ReflectionHelpers.callDeclaredMethod(this.jGrid, "getHeaderData", new Object[] {
                        new Integer(heading), new Integer(col)
                    });
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return null;
    }

    /**
     * The reflected isCellVisible receives column first and row second, the reverse of this
     * method's parameters. A non-Boolean result or an exception gives false.
     */
    public boolean isCellVisible(int row, int column)
    {
        try
        {
            Object result = ReflectionHelpers.callDeclaredMethod(this.jGrid, "isCellVisible", new Object[] {
                        new Integer(column), new Integer(row)
                    });
            if(!(result instanceof Boolean))
                return false;
            return ((Boolean)result).booleanValue();
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return false;
    }

    /**
     * Also passes column before row. The returned Rectangle is copied, so callers that move or
     * resize it leave the grid's own object unchanged.
     */
    public Rectangle getCellBounds(int row, int col)
    {
        try
        {
            Rectangle tmp = (Rectangle)ReflectionHelpers.callDeclaredMethod(this.jGrid, "getCellBounds", new Object[] {
                        new Integer(col), new Integer(row)
                    });
            if(tmp == null)
                return null;
                return new Rectangle(tmp);
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return null;
    }

    public boolean isCellEditable(int row, int col)
    {
        try
        {
            Object result = ReflectionHelpers.callDeclaredMethod(this.jGrid, "isCellEditable", new Object[] {
                        new Integer(row), new Integer(col)
                    });
            if(!(result instanceof Boolean))
                return false;
            return ((Boolean)result).booleanValue();
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return false;
    }

    /**
     * Reads the grid's private selectionModel field and asks its contains method about the row and
     * column; a missing model, a non-Boolean result or an exception all count as not selected.
     */
    public boolean isCellSelected(int row, int col)
    {
        try
        {
            Object selectionModel = getSelectionModel();
            if(selectionModel == null)
                return false;
            Object result = ReflectionHelpers.callMethod(selectionModel, "contains", new Object[] {
                        new Integer(row), new Integer(col)
                    });
            if(!(result instanceof Boolean))
                return false;
            return ((Boolean)result).booleanValue();
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return false;
    }

    private Object getSelectionModel()
    {
        return ReflectionHelpers.getDeclaredField(this.jGrid, "selectionModel");
    }

    /**
     * The reflected method name starts with a capital G; it is called exactly as spelled. A
     * non-Integer result or an exception gives 0.
     */
    public int getHeadingRowId()
    {
        Object result;
        try
        {
            result = ReflectionHelpers.callDeclaredMethod(this.jGrid, "GetHeadingRowId");
            if(!(result instanceof Integer))
                return 0;
            return ((Integer)result).intValue();
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return 0;
    }

    public int getRowCount()
    {
        Object result;
        try
        {
            result = ReflectionHelpers.callMethod(this.jGrid, "getRowCount");
            if(!(result instanceof Integer))
                return 0;
            return ((Integer)result).intValue();
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return 0;
    }

    /**
     * Reports one fewer than the grid's own getColumnCount; a grid reporting 5 gives 4 here. A
     * non-Integer result or an exception gives 0.
     */
    public int getColumnCount()
    {
        try
        {
            Object result = ReflectionHelpers.callMethod(this.jGrid, "getColumnCount");
            if(!(result instanceof Integer))
                return 0;
            return ((Integer)result).intValue() - 1;
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return 0;
    }

    public int getHeaderRowCount()
    {
        Object result;
        try
        {
            result = ReflectionHelpers.callMethod(this.jGrid, "getHeaderRowCount");
            if(!(result instanceof Integer))
                return 0;
            return ((Integer)result).intValue();
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return 0;
    }

    /**
     * Like the other bounds getters, this reads a private Rectangle field and returns a copy, or
     * null when the field is null or the read fails.
     */
    public Rectangle getHeadingBounds()
    {
        try
        {
            Rectangle tmp = (Rectangle)ReflectionHelpers.getDeclaredField(this.jGrid, "headingBounds");
            if(tmp == null)
                return null;
                return new Rectangle(tmp);
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return null;
    }

    public Rectangle getGridBodyBounds()
    {
        try
        {
            Rectangle tmp = (Rectangle)ReflectionHelpers.getDeclaredField(this.jGrid, "gridBodyBounds");
            if(tmp == null)
                return null;
                return new Rectangle(tmp);
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return null;
    }

    /**
     * Returns whatever object the grid's getCellLocationFromPoint produces, without conversion;
     * callers must know its type.
     */
    public Object getCellLocationFromPoint(Point p)
    {
        try
        {
            return ReflectionHelpers.callMethod(this.jGrid, "getCellLocationFromPoint", new Object[] {
                        p
                    });
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return null;
    }

    public Rectangle getRowSelectorBounds()
    {
        try
        {
            Rectangle tmp = (Rectangle)ReflectionHelpers.getDeclaredField(this.jGrid, "rowSelectorBounds");
            if(tmp == null)
                return null;
                return new Rectangle(tmp);
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return null;
    }

    /**
     * Looks up the worksheet model's row button cell info for the row and reads its sValue field;
     * a missing model or info gives null.
     */
    public String getRowHeaderCellValue(int row)
    {
        try
        {
            Object buttonInfo = getRowButtonCellInfo(row);
            if(buttonInfo == null)
                return null;
            return (String)ReflectionHelpers.getDeclaredField(buttonInfo, "sValue");
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return null;
    }

    private Object getRowButtonCellInfo(int row)
    {
        Object worksheetModel = getWorksheetModel();
        if(worksheetModel != null)
            return ReflectionHelpers.callDeclaredMethod(worksheetModel, "getRowButtonCellInfo", new Object[] {
                        new Integer(row)
                    });
        else
            return null;
    }

    private Object getWorksheetModel()
    {
        return ReflectionHelpers.getDeclaredField(this.jGrid, "worksheetModel");
    }

    public Rectangle getQBERowBounds()
    {
        try
        {
            Rectangle tmp = (Rectangle)ReflectionHelpers.getDeclaredField(this.jGrid, "qbeRowBounds");
            if(tmp == null)
                return null;
                return new Rectangle(tmp);
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return null;
    }

    public Rectangle getQBERowSelectorBounds()
    {
        try
        {
            Rectangle tmp = (Rectangle)ReflectionHelpers.getDeclaredField(this.jGrid, "qbeRowSelectorBounds");
            if(tmp == null)
                return null;
                return new Rectangle(tmp);
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return null;
    }

    /**
     * Reads the grid's worksheetModel field and calls isQbeVisible. A missing model or a
     * non-Boolean result means false. This decides the child layout in the constructor.
     */
    public boolean QBERowExists()
    {
        Object worksheetModel = getWorksheetModel();
        if(worksheetModel != null)
        {
            Object result = ReflectionHelpers.callDeclaredMethod(worksheetModel, "isQbeVisible");
            if(result instanceof Boolean)
                return ((Boolean)result).booleanValue();
        }
        return false;
    }

    private Object getQBERowCellInfo(int col)
    {
        Object worksheetModel = getWorksheetModel();
        if(worksheetModel != null)
            return ReflectionHelpers.callDeclaredMethod(worksheetModel, "getQbeCellInfo", new Object[] {
                        new Integer(col)
                    });
        else
            return null;
    }

    /**
     * Reads the sValue field from the worksheet model's QBE cell info for the column; a null model
     * or null info gives null.
     */
    public String getQBERowCellData(int col)
    {
        try
        {
            Object cellData = getQBERowCellInfo(col);
            if(cellData == null)
                return null;
            return (String)ReflectionHelpers.getDeclaredField(cellData, "sValue");
        }
        catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return null;
    }

    /**
     * Invokes the grid's declared clickCell with row then column; failures are only logged.
     */
    public void clickCell(int row, int column)
    {
        try
        {
            ReflectionHelpers.callDeclaredMethod(this.jGrid, "clickCell", new Object[] {
                new Integer(row), new Integer(column)
            });
        }catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
    }

    public void ensureSelectionVisible() {
        try {
            ReflectionHelpers.callDeclaredMethod(this.jGrid, "ensureSelectionVisible");        
        }catch(Exception e)
        {
            logger.exception("Exception ", e);                                    
        }
    }
    private Object getRuntimeWorksheet()    
    {
        try
        {
            return ReflectionHelpers.callDeclaredMethod(this.jGrid, "getRuntimeWorksheet");                
        } catch(Exception e)
        {
            logger.exception("Exception ", e);                        
        }
        return null;
    }
    private Object getSheet()
    {
        try
        {
            return ReflectionHelpers.getDeclaredField(this.jGrid, "sheet");
        }catch(Exception e)
        {
            logger.exception("Exception ", e);            
        }
        return null;    
    }
    /**
     * Requires getRuntimeWorksheet to return non-null before anything else. It then calls
     * showQBEMenu on the grid's sheet field, not on the runtime worksheet. It returns true once
     * that call completes without an exception.
     */
    public boolean showQBEMenu(int row, int column) {
        try {
            if (getRuntimeWorksheet() == null)
                return false;
            
            Object sheet = getSheet();            
            if (sheet == null) return false;
            
            ReflectionHelpers.callMethod(sheet, "showQBEMenu", new Object[]
            {   
                new Integer(row), new Integer(column)
            });
            return true;
        } catch(Exception e)
        {
            logger.exception("Exception ", e);
        }
        return false;
    }
    /**
     * The parameters arrive column first, but getCellInfo is called with row then column. The raw
     * cell info object is returned, or null when there is no worksheet model or the call fails.
     */
    public Object getJCell(int col, int row) {
        try
        {
            Object worksheetModel = getWorksheetModel();
            if (worksheetModel == null) return null;
            
            return ReflectionHelpers.callMethod(worksheetModel, "getCellInfo", new Object[] { new Integer(row), new Integer(col) });
        }catch(Exception e)
        {
            logger.exception("Exception ", e);            
        }
        return null;
    }
}
