/*
 * Matches item labels against a pattern: equal text, or a match of the whole text where '*'
 * stands for any run of characters and '?' for exactly one. Case-sensitive; null never matches.
 */
package ZenvaRo;

import java.util.regex.Pattern;

public class Wildcard
{
	public static boolean equalsOrMatch(String text, String pattern)
	{
		if (text == null || pattern == null)
			return false;
		if (text.equals(pattern))
			return true;
		return Pattern.matches(toRegex(pattern), text);
	}

	/**
	 * The regular expression for a wildcard pattern: literal runs quoted, '*' and '?' matching any
	 * characters, line breaks included.
	 */
	public static String toRegex(String pattern)
	{
		StringBuffer regex = new StringBuffer();
		StringBuffer literal = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '*' || c == '?')
			{
				if (literal.length() > 0)
				{
					regex.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				regex.append(c == '*' ? "(?s:.*)" : "(?s:.)");
			}
			else
			{
				literal.append(c);
			}
		}
		if (literal.length() > 0)
			regex.append(Pattern.quote(literal.toString()));
		return regex.toString();
	}
}
