/*
 * Carries the value a bridge method computes on the event dispatch thread back to the thread that
 * waits for it in InvocationUtils.invokeAndWait.
 */
package ZenvaRo;

public class EDTResult
{
	public volatile Object resultValue;
}
