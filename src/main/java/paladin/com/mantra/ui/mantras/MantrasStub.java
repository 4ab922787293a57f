/*
 * Declares an empty abstract class in the mantras package, with no members.
 */
package paladin.com.mantra.ui.mantras;

public abstract class MantrasStub {
}
