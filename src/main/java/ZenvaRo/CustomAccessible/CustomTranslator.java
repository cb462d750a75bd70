/*
 * Resolves an arbitrary object into an Accessible for callers of getAccessible. An object that
 * already is Accessible is wrapped by an override class from CustomAccessibleContextFactory when
 * one is found, and is otherwise returned unchanged. Any other object gets a custom accessible
 * built by the same factory. Every failure, Errors included, is logged and falls back rather than
 * propagating.
 */
package ZenvaRo.CustomAccessible;

import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;

public class CustomTranslator {
	private static UiPathLogger logger = UiPathLoggerManager.getLogger();
	public static Accessible getAccessible(Object object) {
		if (object instanceof Accessible)
		{
			try
			{
				// A non-null override replaces the object; a null result or any thrown Error or
				// Exception falls through to returning the object itself.
				Accessible overAcc = overrideAccessible(object);
				if (overAcc != null)
					return overAcc;
			}
			catch (Error e)
			{
				logger.exception("Can't create override accessible ", e);
			}
			catch (Exception e)
			{
				logger.exception("Can't create override accessible ", e);
			}
			return (Accessible)object;
		}
		
		// Non-Accessible objects go to the factory; null is returned when it yields nothing or
		// throws.
		Accessible customAccesible = null;
		try
		{
			customAccesible = CustomAccessibleContextFactory.Create(object);		
		}
		catch (Error e)
		{
			logger.exception("Can't create custom accessible ", e);
		}
		catch (Exception e)
		{
			logger.exception("Can't create custom accessible ", e);
		}
		return customAccesible;
	}
	
	/**
	 * Returns false for table, tab list, list, tree, combo box and label roles, and true for every
	 * other role, including null.
	 */
	public static boolean isChildContextOverridable(AccessibleRole role) {
		return !(role == AccessibleRole.TABLE ||
				role == AccessibleRole.PAGE_TAB_LIST ||
				role == AccessibleRole.LIST ||
				role == AccessibleRole.TREE ||
				role == AccessibleRole.COMBO_BOX ||
				role == AccessibleRole.LABEL);
	}
	
	private static Accessible overrideAccessible(Object object) {
		// The lookup tries the object first and its AccessibleContext only when that finds
		// nothing, so an override found for the object wins over one for its context.
		Class accOverrideClass = CustomAccessibleContextFactory.FindOverrideClass(object);	
		if ((accOverrideClass == null) && (object instanceof Accessible))
		{
			AccessibleContext accContex = ((Accessible)object).getAccessibleContext();
			if (accContex != null)
			{
				accOverrideClass = CustomAccessibleContextFactory.FindOverrideClass(accContex);	 
			}
		}
		
		if (accOverrideClass != null) 
		{
			Accessible newAccessible = CustomAccessibleContextFactory.Create(object, accOverrideClass);
			logger.trace("overrideAccessible newAccessible " + newAccessible.getClass().toString());
			return newAccessible;
		}				
		
		return null;
	}
}
