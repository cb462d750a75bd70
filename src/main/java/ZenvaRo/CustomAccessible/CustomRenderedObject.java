/*
 * An accessible with no component of its own (a table cell) that is drawn by a renderer; the
 * renderer's class stands for it where a class name is asked for.
 */
package ZenvaRo.CustomAccessible;

public interface CustomRenderedObject
{
	Class getRendererClass();
}
