/*
 * Marks a cell context that is selected like a combo box: its "label" descendants are the items
 * and it implements AccessibleSelection.
 */
package ZenvaRo.CustomAccessible;

public interface CustomSelectableCell
{
}
