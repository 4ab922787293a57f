/*
 * Abstract base type that declares no fields or methods at all.
 */
package paladin.com.mantra.ui.mantras;

public abstract class AbstractPlaceholder {
}
