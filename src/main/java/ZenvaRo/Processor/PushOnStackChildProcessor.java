/*
 * Pushes every child it is given onto a stack and never ends the walk.
 */
package ZenvaRo.Processor;

import java.util.Stack;

import javax.accessibility.AccessibleContext;

public class PushOnStackChildProcessor implements IChildProcessor
{
	private final Stack stack;

	public PushOnStackChildProcessor(Stack stack)
	{
		this.stack = stack;
	}

	public int process(AccessibleContext child)
	{
		stack.push(child);
		return 0;
	}
}
