/*
 * Reads the accessibility attributes of one element by numeric code and caches the non-null
 * answers. GetValue checks the cache first and falls back to GetValueImpl. GetValueImpl reads the
 * role and name straight from the AccessibleContext and fetches the other attributes through the
 * shared static bridge instance.
 */
package ZenvaRo.Search.Unified.Helpers;

import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.UiPathBridgeImpl;

import java.util.Hashtable;
import java.util.Locale;

import javax.accessibility.AccessibleContext;

public class AttributeAccessPolicy 
{
    private AccessibleContext accCtx;
	/**
	 * Maps an attribute code to its value; null results are not stored, so a missing attribute is
	 * queried again on every request.
	 */
	private Hashtable attributeValuesCache = new Hashtable();
    
    private UiPathLogger logger = UiPathLoggerManager.getLogger();
 

    public AttributeAccessPolicy(AccessibleContext accCtx)
    {
        this.accCtx = accCtx;
    }

    public AccessibleContext getElement()
    {
        return this.accCtx;
    }

    /**
     * Repeated requests for the same code on the same element cost only one real read, as long as
     * the first answer was non-null.
     */
    public Object GetValue(int attr)
    {
        Integer attrKey = new Integer(attr);
        if (this.attributeValuesCache.containsKey(attrKey))
        {
    		return this.attributeValuesCache.get(attrKey);
        }
		
		Object retVal = this.GetValueImpl(attr);

		if (retVal != null)
		{
			this.attributeValuesCache.put(attrKey, retVal);
		}
        
        return retVal;
    }
    
	/**
	 * Any failure while reading is logged and turned into null, so an unreadable attribute looks
	 * the same to callers as an absent one. Code 10 and every unlisted code fall to the default
	 * branch and yield null; the table row, table column and ancestor flag are boxed as Integer.
	 */
	public Object GetValueImpl(int attr)
	{
			try 
			{
			
	        switch (attr)
	        {
	            case 0: // role
	    			return accCtx.getAccessibleRole().toDisplayString(Locale.US);
	            case 1: // name
	                return accCtx.getAccessibleName();
	            case 2: // virtual name
	                return this.getAccessBridge().getAccContextUtils().getVirtualName(accCtx);
	            case 3: // header row
	    			return this.getAccessBridge().getElemHeaderRow(0, accCtx);
	            case 4: // header column
	    			return this.getAccessBridge().getElemHeaderCol(0, accCtx);
	            case 5: // class name
	    			return this.getAccessBridge().getElemClassName(0, accCtx);
	            case 6: // state
	    			return this.getAccessBridge().getElemState(0, accCtx);
	            case 7: // accessible context class
	            	return this.getAccessBridge().getElemAccessibleContextClassName(0, accCtx);
	            case 8: // table row index
	    			return new Integer(this.getAccessBridge().getElemTableRow(accCtx));
	            case 9: // table column index
	            	return new Integer(this.getAccessBridge().getElemTableCol(accCtx));
					case 11: // has table ancestor
						return new Integer(this.getAccessBridge().hasTableAncestor(0, accCtx));
	            case 12: // foreground color
	    			return this.getAccessBridge().getElemForegroundColor(0, accCtx);
	    		case 13: // background color
					return this.getAccessBridge().getElemBackgroundColor(0, accCtx);
	            default:
	                return null;
	        }
			}
			catch (Throwable e) {
                logger.exception("Exception", e);
				return null;
			}
	}
    
    /**
     * Returns the static bridge instance that all policies share.
     */
    private UiPathBridgeImpl getAccessBridge()
    {
        return UiPathBridgeImpl.theAccessBridge;
    }
}
