/*
 * Final class with no members, carrying no state at all.
 */
package app.ui;

public final class EmptyHolder {
}
