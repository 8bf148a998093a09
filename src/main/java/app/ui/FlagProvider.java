/*
 * Answers one yes-or-no enabled question; DefaultFlag answers true.
 */
package app.ui;

public interface FlagProvider {
    boolean isEnabled();
}
