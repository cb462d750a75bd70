/*
 * Marks an accessible built by this package, an override wrapping a context or a custom component,
 * and gives back the object it stands for (null for virtual items such as cells or headers).
 */
package ZenvaRo.CustomAccessible;

public interface CustomAccessible {
	Object getSource();

	/** Equality of the wrappers and custom components: the same class and the same non-null source. */
	static boolean sameSource(CustomAccessible a, Object b) {
		return a == b || (b != null && b.getClass() == a.getClass() && a.getSource() != null
				&& a.getSource().equals(((CustomAccessible)b).getSource()));
	}
}
