/*
 * Calls methods and constructors and reads fields by name through reflection, logging failures and
 * returning null instead of throwing. Argument types are derived from the runtime classes of the
 * arguments, and when an exact lookup fails each class from the given type up to, but excluding,
 * Object is scanned. Among compatible overloads the one with the lowest transformation cost wins.
 * Declared members are forced accessible so non-public ones can be used.
 */
package ZenvaRo.CustomAccessible;

import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionHelpers
{
	/**
	 * Returned for a null argument array, so a call without arguments matches only parameterless
	 * methods and constructors.
	 */
	private static final Class[] EMPTY_CLASS_PARAMETERS = new Class[0];
	private static UiPathLogger logger = UiPathLoggerManager.getLogger();
	
	public static Object callMethod(Object source, String methodName)
	{
		return callMethod(source, methodName, null);
	}
	
	public static Object callDeclaredMethod(Object source, String methodName)
	{
		return callDeclaredMethod(source, methodName, null);
	}
	
	/**
	 * Invokes with a null receiver, so the method found must be static; otherwise invoke fails,
	 * the exception is logged and null is returned.
	 */
	public static Object callStaticMethod(Class targetClass, String methodName, Object[] arguments)
	{
		if (targetClass == null || methodName == null)
		{
			logger.error("Invalid arguments");
			return null;
		}
		Class[] argTypes = getArgTypes(arguments);
		Method method = getMethod(targetClass, methodName, argTypes);
		return invokeMethod(null, method, arguments);
	}
	
	/**
	 * Uses public lookup, so inherited public methods are found but non-public ones are not; the
	 * result is the return value, null for void methods, or null on any failure.
	 */
	public static Object callMethod(Object source, String methodName, Object[] arguments)
	{
		if (source == null)
		{
			logger.error("Reflection to call method " + methodName + ", can't run, source is null");
			return null;
		}
		Class[] argTypes = getArgTypes(arguments);
		Method method = getMethod(source.getClass(), methodName, argTypes);
		return invokeMethod(source, method, arguments);
	}

	/**
	 * Declared lookup sees non-public methods of each class in the chain; getMethodInternal makes
	 * them accessible before invoking.
	 */
	public static Object callDeclaredMethod(Object source, String methodName, Object[] arguments)
	{
		if (source == null)
		{
			logger.error("Reflection to call declared method " + methodName + ", can't run, source is null");
			return null;
		}
		Class[] argTypes = getArgTypes(arguments);
		Method method = getDeclaredMethod(source.getClass(), methodName, argTypes);
		return invokeMethod(source, method, arguments);
	}

	/**
	 * Explicit parameter types let a null argument match a chosen type, since getArgTypes would
	 * otherwise treat it as Object.
	 */
	public static Object callDeclaredMethod(Object source, String methodName, Object[] arguments, Class[] argTypes)
	{
		if (source == null)
		{
			logger.error("Reflection to call declared method " + methodName + ", can't run, source is null");
			return null;
		}
		Method method = getDeclaredMethod(source.getClass(), methodName, argTypes);
		return invokeMethod(source, method, arguments);
	}

	/**
	 * If targetClass has no matching constructor, one declared by a superclass may be chosen, and
	 * the new object is then an instance of that superclass.
	 */
	public static Object callDeclaredConstructor(Class targetClass, Object[] arguments)
	{
		Class[] argTypes = getArgTypes(arguments);
		Constructor cstr = getDeclaredConstructor(targetClass, argTypes);
		return invokeConstructor(cstr, arguments);
	}
	
	public static Object callDeclaredConstructor(Class targetClass, Object[] arguments, Class[] argTypes)
	{
		Constructor cstr = getDeclaredConstructor(targetClass, argTypes);
		return invokeConstructor(cstr, arguments);
	}
	
	protected static Method
	getMethod (Class type, String name, Class[] argTypes)
	{
		return getMethodInternal(type, name, argTypes, false);
	}

	protected static Method
	getDeclaredMethod (Class type, String name, Class[] argTypes)
	{
		return getMethodInternal(type, name, argTypes, true);
	}
	
	/**
	 * Tries the exact signature first; on NoSuchMethodException it scans class by class, choosing
	 * the cheapest compatible overload in the first class that has one, and returns null when
	 * nothing matches.
	 */
	protected static Method
	getMethodInternal (Class type, String name, Class[] argTypes, boolean useDeclaredOnly)
	{	
		Method method = null;
		try 
		{
			try
			{
				if (!useDeclaredOnly) 
				{
					method = type.getMethod(name,argTypes);
				}
				else 
				{
					method = type.getDeclaredMethod(name, argTypes);					
				}
			}
			catch (NoSuchMethodException ex)
			{
			}
			
			if (method == null)
			{
				Exception exBest = null;
				Class currentClass = type;

				// The loop stops at Object, so declared methods of Object itself are never
				// scanned; if type is Object the scan does not run at all.
				while (currentClass != Object.class )
				{
					// Only the exception from the last class scanned survives to be logged after
					// the loop.
					exBest = null;
					try
					{
						if (!useDeclaredOnly) 
						{
							method = getMatchingMethod(currentClass.getMethods(), name, argTypes);
						}
						else 
						{
							method = getMatchingMethod(currentClass.getDeclaredMethods(), name, argTypes);										
						}
					}
					catch (java.lang.SecurityException securityException)
					{
						exBest = securityException;
					}
					catch (java.lang.NoSuchMethodException nmException)
					{
						exBest = nmException;
					}
					
					if (method != null)
						break;
					
					logger.info( "Reflection getDeclaredMethod [" + name + "] NOT found in class " + currentClass.toString() + "; searching in super class");
					currentClass = currentClass.getSuperclass();
				}
				if (exBest != null)
				{
					logger.exception("Exception", exBest);						
				}
			}
			if (useDeclaredOnly && method != null)
				method.setAccessible(true);				
		}
		catch (java.lang.SecurityException securityException)
		{
			logger.exception("Exception", securityException);	
		}		
		return method;	
	}

	protected static Object 
	invokeMethod(Object source, Method method, Object[] args)
	{		

		try 
		{				
			if (method == null)
				return null;	
				
			// Forced accessible so private or package-private methods, and public methods of
			// non-public classes, can be invoked.
			method.setAccessible(true);
			// Exceptions thrown by the target arrive wrapped in InvocationTargetException and are
			// logged, so the caller sees null just as for a void method.
			return method.invoke(source, args);
		}
		catch (IllegalArgumentException ex)
		{
			logger.exception("Exception", ex);						
		}
		catch (IllegalAccessException ex)
		{
			logger.exception("Exception", ex);						
		}
		catch (InvocationTargetException ex)
		{
			logger.exception("Exception: ", ex);						
		}
		catch (Exception ex)
		{
			logger.exception("Exception: " + method.getName() + " on class: " + (source != null ? source.getClass() : null) + " ex: ", ex);						
		}
		return null;
	}

	/**
	 * Null entries become Object and wrapper numbers become primitives; for example {5, "x"}
	 * yields [int, String], which matches m(int, String) in the exact lookup.
	 */
	protected static Class[] 
	getArgTypes(Object[] args)
	{		
		if (args == null)
			return EMPTY_CLASS_PARAMETERS;

		Class[] argTypes = new Class[args.length];
		for (int i=0; i<args.length; ++i)
		{
			Class nextClass = null;
			if (args[i] != null) 
				nextClass = args[i].getClass();
			else
			{
				logger.error("null argument, defaulting to Object class");
				nextClass = Object.class;
			}
			if (Number.class.isAssignableFrom(nextClass) && getPrimitiveType(nextClass) != null) 
			{
				nextClass = getPrimitiveType(nextClass);
			}
			argTypes[i] = nextClass;
		}
		return argTypes;
	}
	
	/**
	 * Public lookup with a null receiver, so only a static field's value can be read; a null type
	 * throws NullPointerException inside getFieldInternal.
	 */
	public static Object getStaticField(Class<?> type, String fieldName)
	{
		if (fieldName == null) 
			throw new NullPointerException();

		return getFieldInternal(type, null, fieldName, false, false);
	}

	/**
	 * Searches from the object's own class upward and makes the field accessible, so private
	 * fields can be read.
	 */
	public static Object getDeclaredField(Object source, String fieldName)
	{
		if (source == null || fieldName == null) 
			throw new NullPointerException();
		
		return getFieldInternal(source.getClass(), source, fieldName, true, false);	
	}

	/**
	 * Reads with a null receiver; for a non-static field the failed read is logged and null is
	 * returned.
	 */
	public static Object getDeclaredField(Class<?> type, String fieldName)
	{
		if (type == null || fieldName == null) 
			throw new NullPointerException();
		
		return getFieldInternal(type, null, fieldName, true, false);	
	}

	/**
	 * quiet silences the not-found info and warning logs, but exceptions raised while reading are
	 * still logged.
	 */
	public static Object getDeclaredField(Object source, String fieldName, boolean quiet)
	{
		if (source == null || fieldName == null) 
			throw new NullPointerException();
		
		return getFieldInternal(source.getClass(), source, fieldName, true, quiet);	
	}

	public static Object getDeclaredField(Class<?> type, String fieldName, boolean quiet)
	{
		if (type == null || fieldName == null) 
			throw new NullPointerException();
		
		return getFieldInternal(type, null, fieldName, true, quiet);	
	}

	/**
	 * Returns the value, boxed for primitives, or null when the field is missing or unreadable,
	 * which callers cannot tell apart from a field holding null.
	 */
	protected static Object
	getFieldInternal(Class<?> type, Object source, String fieldName, boolean fUseDeclaredOnly, boolean quiet) 
	{
		if (type == null || fieldName == null) 
			throw new NullPointerException();
		
		Field fld = getFieldObjectInternal(type, fieldName, fUseDeclaredOnly , quiet);


		try 
		{
			if (fld != null)
			{

				// Only declared lookups need accessibility; public lookup returns public fields
				// only.
				if (fUseDeclaredOnly) 
				{
					fld.setAccessible (true);
				}
				return fld.get(source);
			}
		}
		catch (IllegalArgumentException ex)
		{
			logger.exception("setAccessible/get exception", ex);
		}
		catch (IllegalAccessException ex)
		{
			logger.exception("setAccessible/get exception", ex);
		}
		catch (SecurityException ex)
		{
			logger.exception("setAccessible/get exception", ex);
		}
		catch (Throwable t)
		{
			logger.exception("generic exception or error", t);				
		}
		// Reached whenever no value was returned, including when the field was found but reading
		// it threw.
		if (!quiet) 
			logger.warning("Field not found: " + fieldName + " class: " + type);
		return null;
	}
	
	/**
	 * Overload with the flag before the name; it never runs quiet.
	 */
	public static Field getFieldObjectInternal(Class clazz, boolean fUseDeclaredOnly , String fieldName)
	{
		return getFieldObjectInternal(clazz, fieldName, fUseDeclaredOnly, false);
	}

	protected static Field
	getFieldObjectInternal(Class<?> type, String fieldName, boolean fUseDeclaredOnly , boolean quiet) 
	{
		if (type == null || fieldName == null) 
			throw new NullPointerException();
		
		Field fld = null;
        Class tempClass = type;
        Exception exBest = null;
        // For public lookup getField already searches supertypes and interfaces, so the walk
        // matters mainly for declared lookup, where getDeclaredField sees a single class.
        while (tempClass != null && tempClass != Object.class )
        {
			fld = null;
			exBest = null;
	        try 
	        {	        	        	
	        	if (!fUseDeclaredOnly) 
	    		{
	    			fld = tempClass.getField(fieldName);
	    		}
	    		else
	    		{
	    			fld = tempClass.getDeclaredField(fieldName);
	    		}
			}
			catch (NoSuchFieldException ex) 
			{
				exBest = ex;
			} 
	        catch (SecurityException ex) 
	        {
				exBest = ex;
			}
			
			if (fld != null)
				break;
			if (!quiet) 
				logger.info(" [" + fieldName + "] field NOT found in class " + tempClass.toString() + "; searching in super class");
			tempClass = tempClass.getSuperclass();
		}
        // exBest is set only when the last class tried had no field, so this logs only when
        // nothing was found.
        if (exBest != null && !quiet) 
			logger.exception("Exception", exBest);
        
		return fld;
	}

	/**
	 * Returns the new instance or null; exceptions from the constructor body arrive as
	 * InvocationTargetException and are logged.
	 */
	protected static Object 
	invokeConstructor(Constructor cstr, Object[] args)
	{
		try 
		{
			if (cstr != null) 
			{
				return cstr.newInstance(args);
			}
			else
			{
				logger.error("Constructor not found" );
			}
		} catch (InstantiationException ex) 
		{
			logger.exception("invokeConstructor", ex);
		} catch (IllegalAccessException ex) 
		{
			logger.exception("invokeConstructor", ex);
		} catch (IllegalArgumentException ex) 
		{
			logger.exception("invokeConstructor", ex);
		} catch (InvocationTargetException ex) 
		{
			logger.exception("invokeConstructor", ex);
		}
		return null;
	}
	
	/**
	 * Mirrors getMethodInternal: exact declared lookup, then a scan of each class's declared
	 * constructors up to but excluding Object.
	 */
	protected static Constructor
	getDeclaredConstructor (Class type, Class[] argTypes)
	{		
		Constructor cstr = null;
		try 
		{	
			try
			{
				cstr = type.getDeclaredConstructor(argTypes);
			}
			catch (NoSuchMethodException ex)
			{				
			}
			if (cstr == null)
			{
				Exception exBest = null;
				Class currentClass = type;
				while (currentClass != Object.class )
				{
					exBest = null;
					try
					{
						cstr = getMatchingConstructor(currentClass.getDeclaredConstructors(), argTypes);
					}
					catch (java.lang.SecurityException securityException)
					{
						exBest = securityException;
					}
					catch (java.lang.NoSuchMethodException nmException)
					{
						exBest = nmException;
					}

					if (cstr != null)
						break;
					logger.info( "cstr not found in current class type; searching in super class");
					currentClass = currentClass.getSuperclass();
				}
				if (exBest != null)
				{
					logger.exception("Exception", exBest);						
				}
			}
			// Made accessible so private constructors can be invoked.
			if (cstr != null)
				cstr.setAccessible(true);				
		}
		catch (java.lang.SecurityException securityException)
		{
			logger.exception("Exception", securityException);	
		}
		return cstr;
	}	
	
	/**
	 * Among constructors of equal arity whose every parameter accepts the matching argument type,
	 * keeps the one with the lowest total cost; on a tie the first in array order stays, and
	 * reflection does not fix that order. Throws NoSuchMethodException when none fits.
	 */
	protected static Constructor
	getMatchingConstructor(Constructor[] cstrs, Class[] argTypes) throws NoSuchMethodException
	{		
		int argc = argTypes.length;		
		Constructor cstr = null;
		
		float minCost = Float.MAX_VALUE;

		for (int i = 0, len = cstrs.length; i < len; i++)
		{
			Class[] params = cstrs[i].getParameterTypes();
			int paramc = params.length;
			if (paramc == argc)
			{					
				boolean assignable = true;		
				for (int j = 0; j < paramc; ++j)
				{
					if (!isAssignmentCompatible(params[j], argTypes[j]))
					{				
						assignable = false;
						break;
					}
				}
				if (assignable)
				{					
					float compatibilityDistance = getTotalTransformationCost(argTypes, cstrs[i].getParameterTypes());
					if (compatibilityDistance < minCost)
					{								
						cstr = cstrs[i];
						minCost = compatibilityDistance;						
					}
				}
			}
		}
		
		if (cstr == null)
			throw new NoSuchMethodException();
			
		return cstr;
	}
	
	/**
	 * Loads className through the source's own class loader, so a class visible only to that
	 * loader can be checked; any failure, including a missing class or a null loader, is caught
	 * and yields false.
	 */
	public static boolean isAssignableFrom(Object source, String className)
	{
		try 
		{
			if (source == null)
				return false;
			logger.trace("Object is " + source.getClass().getName());
			Class checkedClass = source.getClass().getClassLoader().loadClass(className);
			logger.trace("Checked class is " + checkedClass.getName());
			return checkedClass.isAssignableFrom(source.getClass());
		}
		catch (Throwable t)
		{
			logger.exception("Exception", t);						
			return false;
		}			
	}
	
	/**
	 * Same selection as getMatchingConstructor, after skipping methods whose name differs.
	 */
	protected static Method
	getMatchingMethod(Method[] methods, String methodName, Class[] argTypes) throws NoSuchMethodException
	{		
		int argc = argTypes.length;		
		Method bestMethod = null;
		
		float minCost = Float.MAX_VALUE;

		for (int i = 0, len = methods.length; i < len; i++)
		{
			if (!methods[i].getName().equals(methodName)) 
			{
				continue;
			}
			Class[] params = methods[i].getParameterTypes();
			int paramc = params.length;
			if (paramc == argc)
			{					
				boolean assignable = true;
				for (int j = 0; j < paramc; ++j)
				{
					if (!isAssignmentCompatible(params[j], argTypes[j]))
					{
						assignable = false;
						break;
					}
				}
				if (assignable)
				{					
					float compatibilityDistance = getTotalTransformationCost(argTypes, methods[i].getParameterTypes());
					if (compatibilityDistance < minCost)
					{								
						bestMethod = methods[i];
						minCost = compatibilityDistance;						
					}
				}
			}
		}
		
		if (bestMethod == null)
			throw new NoSuchMethodException();
			
		return bestMethod;
	}

    /**
     * Returns true if a value of class c2 can be assigned to a variable of class c1,
     * either directly, for a primitive c1 when c2 is its wrapper class, or for a primitive c2
     * when c1 accepts its wrapper.
     */
    protected static final boolean 
    isAssignmentCompatible(Class c1, Class c2)
    {
        // Example: c1 int, c2 Integer gives false here, then the wrapper of int is Integer, so
        // true; c1 long, c2 Integer gives false, since no widening is applied.
        if (c1.isAssignableFrom(c2))        
            return true;        
        else if (c1.isPrimitive()) 
        {
            Class c1Wrapper = getPrimitiveWrapper(c1);
            if (c1Wrapper != null) 
            {
                return c1Wrapper.equals(c2);               
            }
        }
        else if (c2.isPrimitive())
        {
            Class c2Wrapper = getPrimitiveWrapper(c2);
            return c2Wrapper != null && c1.isAssignableFrom(c2Wrapper);
        }
        return false;
    }

    /**
     * Returns wrapper class for a primitive type.
     */
    protected static Class 
    getPrimitiveWrapper(Class primitiveType)
    {
        Class wrapperClazz = null;
        if (boolean.class.equals(primitiveType)) 
        {
        	wrapperClazz = Boolean.class;
        }
        else if (float.class.equals(primitiveType)) 
        {
			wrapperClazz = Float.class;
        }
        else if (long.class.equals(primitiveType)) 
        {
			wrapperClazz = Long.class;
        }
        else if (int.class.equals(primitiveType)) 
        {
			wrapperClazz = Integer.class;
        }
        else if (short.class.equals(primitiveType)) 
        {
			wrapperClazz = Short.class;
        }
        else if (byte.class.equals(primitiveType)) 
        {
			wrapperClazz = Byte.class;
        }
        else if (double.class.equals(primitiveType)) 
        {
			wrapperClazz = Double.class;
        }
        else if (char.class.equals(primitiveType)) 
        {
			wrapperClazz = Character.class;
        }
        
        // Null for every non-primitive class and for void.
        return wrapperClazz;
    }
    
    /**
     * Reverse of getPrimitiveWrapper; returns null for any class that is not one of the eight
     * wrappers.
     */
    protected static Class 
    getPrimitiveType(Class wrapperType)
    {
        Class primitiveClass = null;

		if (Boolean.class.equals(wrapperType)) 
		{
			primitiveClass = boolean.class;
		}
		else if (Float.class.equals(wrapperType)) 
		{
			primitiveClass = float.class;
		}
		else if (Long.class.equals(wrapperType)) 
		{
			primitiveClass = long.class;
		}
		else if (Integer.class.equals(wrapperType)) 
		{
			primitiveClass = int.class;
		}
		else if (Short.class.equals(wrapperType)) 
		{
			primitiveClass = short.class;
		}
		else if (Byte.class.equals(wrapperType)) 
		{
			primitiveClass = byte.class;
		}
		else if (Double.class.equals(wrapperType)) 
		{
			primitiveClass = double.class;
		}
		else if (Character.class.equals(wrapperType)) 
		{
			primitiveClass = char.class;
		}
        
        return primitiveClass;
    }    
	
	/**
	 * The length is taken from srcArgs and destArgs is indexed with it, so both arrays must be
	 * equally long, which the arity checks in the callers ensure.
	 */
	protected static float
	getTotalTransformationCost(Class[] srcArgs, Class[] destArgs)
	{		
		float totalCost = 0.0f;
		int i = 0, rank = srcArgs.length;
		for ( ; i < rank; ++i)
		{							
			totalCost += getObjectTransformationCost(srcArgs[i], destArgs[i]);
		}
		return totalCost;
	}
	
	/**
	 * Walks up from srcClass, adding 1 per superclass step until destClass is reached; an
	 * interface destClass that accepts the class reached adds 0.25 and stops. Examples: String to
	 * CharSequence costs 0.25, Integer to Integer 0, Integer to Number 1, Integer to Object 2,
	 * int to Integer 1 + 1.5 = 2.5, so lower cost marks the closer overload.
	 */
	protected static float
	getObjectTransformationCost(Class srcClass, Class destClass)
	{
		float cost = 0.0f;
		Class cl = srcClass;
		while (cl != null && !cl.equals(destClass))
		{
			if (destClass.isInterface() && isAssignmentCompatible(destClass, cl))
			{
				cost += 0.25f;
				break;
			}
			cl = cl.getSuperclass();
			cost++;
		}
		
		if (cl == null)
			cost += 1.5f; // unrelated types
		
		return cost;
	}
}
