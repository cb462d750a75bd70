/*
 * Marks an accessible built by this package, an override wrapping a context or a custom component,
 * and gives back the object it stands for (null for virtual items such as cells or headers).
 */
package ZenvaRo.CustomAccessible;

public interface CustomAccessible {
	Object getSource();
}
