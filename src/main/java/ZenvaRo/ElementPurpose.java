/*
 * What the native caller wants the element found at a point for; built by the native caller.
 * ANY (0) takes the element under the point as it is.
 */
package ZenvaRo;

public class ElementPurpose
{
	public static final int ANY = 0;

	public int value;

	public ElementPurpose(int value)
	{
		this.value = value;
	}
}
