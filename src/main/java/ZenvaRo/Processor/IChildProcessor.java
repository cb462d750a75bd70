/*
 * Visitor for AccessibleChildrenUtils.forEachChild: process gets each child in turn and returns 1
 * to end the walk, 0 to go on.
 */
package ZenvaRo.Processor;

import javax.accessibility.AccessibleContext;

public interface IChildProcessor
{
	int process(AccessibleContext child);
}
