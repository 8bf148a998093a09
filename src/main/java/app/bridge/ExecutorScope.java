/*
 * Abstract ScopeBase subclass whose implementations expose an ExecutorService or return null.
 */
package app.bridge;

import scope.ScopeBase;

import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.Nullable;

public abstract class ExecutorScope extends ScopeBase {

    @Nullable
    public abstract ExecutorService getExecutor();
}
