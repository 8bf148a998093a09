/*
 * Exposes an optional observable launcher that a host provides, or null.
 */
package app.init;

import app.bridge.StatefulObservable;

import org.jetbrains.annotations.Nullable;

public interface ResultLauncherHost {
   @Nullable
   StatefulObservable<?> getLauncher();
}
