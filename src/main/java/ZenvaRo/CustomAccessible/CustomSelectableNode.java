/*
 * Marks a node context whose "label" descendants are items that can be listed and selected.
 */
package ZenvaRo.CustomAccessible;

public interface CustomSelectableNode
{
}
