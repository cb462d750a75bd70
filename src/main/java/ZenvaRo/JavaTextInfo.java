/*
 * One text entry of a scrape: the element's US role string, its screen rectangle, its text and,
 * for raw text, one screen rectangle per character. The native caller reads these fields by name.
 */
package ZenvaRo;

import java.awt.Rectangle;

public class JavaTextInfo
{
	public String role;
	public Rectangle rect;
	public String text;
	public Rectangle[] charsRect;

	public JavaTextInfo()
	{
	}
}
