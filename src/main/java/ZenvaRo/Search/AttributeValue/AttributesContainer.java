/*
 * Holds the optional attribute criteria for one selector tag, where a null field means that
 * attribute is not checked. The full constructor fills every criterion and turns an index of 0
 * into 1, while buildFromRole produces a container that checks only the role. Callers use
 * countActiveAttributes to size score expectations, hasFuzzyAttributes together with
 * isGreedySearch to decide how many results a tag may keep, and matchIndex to learn whether
 * position takes part in matching.
 */
package ZenvaRo.Search.AttributeValue;

import ZenvaRo.Search.ValueMatcher.ValueMatcher;

public class AttributesContainer 
{
    public AttributesContainer(StringAttributeValue role,
    								   StringAttributeValue name,
    								   StringAttributeValue virtName,
   						   			   StringAttributeValue headerRow,
    								   StringAttributeValue headerCol,
    								   StringAttributeValue className,
    								   StringAttributeValue javaState,
    								   StringAttributeValue accCtxCls,
    								   NumberAttributeValue tableRow,
    								   NumberAttributeValue tableCol,
    								   NumberAttributeValue index,
    								   NumberAttributeValue hasTableAncestor,
    								   StringAttributeValue backgroundColor,
    								   StringAttributeValue foregroundColor,
    								   boolean isGreedySearch)
    {    
        this.role = role;
        this.name = name;
        this.virtName = virtName;
        this.headerRow = headerRow;
        this.headerCol = headerCol;
        this.className = className;
        this.javaState = javaState;
        this.accCtxCls = accCtxCls;
        this.tableRow = tableRow;
        this.tableCol = tableCol;
        this.index = index;
        // An index of 0 is stored as 1, so a stored index is never 0; the passed object itself is
        // changed, so the caller's instance changes too.
        if (this.index != null && this.index.value == 0)
        {
            this.index.value = 1;
        }
        this.hasTableAncestor = hasTableAncestor;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.isGreedySearch = isGreedySearch;
    }
    
    private AttributesContainer()
    {
        
    }
    
    /**
     * Builds a container whose only criterion is the role; every other field stays null and
     * isGreedySearch stays false, so countActiveAttributes returns 1 when role is non-null.
     */
    public static AttributesContainer buildFromRole(StringAttributeValue role)
    {
        AttributesContainer retVal = new AttributesContainer();
        retVal.role = role;
        return retVal;
    }
    
    /**
     * Counts the non-null criteria, from 0 to 14; for example a container with role, name and
     * index set returns 3. The greedy flag is not counted.
     */
    public int countActiveAttributes()
    {
        int retVal = 0;
        retVal += (role != null ? 1 : 0);
        retVal  += (name != null ? 1 : 0);
        retVal += (virtName != null ? 1 : 0);
        retVal += (headerRow != null ? 1 : 0);
        retVal  += (headerCol != null ? 1 : 0);
        retVal  += (className != null ? 1 : 0);
        retVal += (javaState != null ? 1 : 0);
        retVal += (accCtxCls != null ? 1 : 0);
        retVal += (tableRow != null ? 1 : 0);
        retVal += (tableCol != null ? 1 : 0);
        retVal += (index != null ? 1 : 0);
        retVal  += (hasTableAncestor != null ? 1 : 0);
        retVal += (backgroundColor != null ? 1 : 0);
        retVal += (foregroundColor != null ? 1 : 0);
        return retVal;
    }
    
    public boolean isGreedySearch()
    {
        return this.isGreedySearch;
    }
    
    /**
     * True when any criterion uses matching type 3 or 4. The index is the one criterion not
     * checked here, so an index alone never makes a container fuzzy.
     */
    public boolean hasFuzzyAttributes()
    {
        return isFuzzyAttribute(role) || 
               isFuzzyAttribute(name) || 
               isFuzzyAttribute(virtName) ||
               isFuzzyAttribute(headerRow) ||
               isFuzzyAttribute(headerCol) ||
               isFuzzyAttribute(className) ||
               isFuzzyAttribute(javaState) ||
               isFuzzyAttribute(accCtxCls) ||
               isFuzzyAttribute(tableRow) ||
               isFuzzyAttribute(tableCol) ||
               isFuzzyAttribute(hasTableAncestor) ||
               isFuzzyAttribute(backgroundColor) ||
               isFuzzyAttribute(foregroundColor);
    }

    // matching types 3 and 4 are the fuzzy ones
    private boolean isFuzzyAttribute(AttributeValue value)
    {
    	return value != null && (value.GetMatchingType() == ValueMatcher.FUZZY || value.GetMatchingType() == 4);
    }
    
    /**
     * Position takes part in matching only when an index criterion was supplied.
     */
    public boolean matchIndex()
    {
        return index != null;
    }

    public StringAttributeValue role;
    public StringAttributeValue name;
    public StringAttributeValue virtName;
    public StringAttributeValue headerRow;
    public StringAttributeValue headerCol;
    public StringAttributeValue className;
    public StringAttributeValue javaState;
    public StringAttributeValue accCtxCls;
    public NumberAttributeValue tableRow;
    public NumberAttributeValue tableCol;
    public NumberAttributeValue index;
    public NumberAttributeValue hasTableAncestor;
    public StringAttributeValue backgroundColor;
    public StringAttributeValue foregroundColor;

    /**
     * Read through isGreedySearch(); together with hasFuzzyAttributes it lets a FIND_FIRST search
     * cap the tag at one result.
     */
    public boolean isGreedySearch;
}
