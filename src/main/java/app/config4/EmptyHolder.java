/*
 * Declares a final class with no members, so it carries no state or behaviour of its own.
 */
package app.config4;

public final class EmptyHolder {
}
