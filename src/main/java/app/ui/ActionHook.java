/*
 * Callback that runs an action taking no arguments and returning nothing.
 */
package app.ui;

public interface ActionHook {
    void execute();
}
