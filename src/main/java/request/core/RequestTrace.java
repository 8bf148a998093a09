/*
 * Immutable value holding a single flag that marks whether a request is a retry, with equality,
 * hashing and string form all based on that flag alone.
 */
package request.core;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

public final class RequestTrace {
    public final boolean retryRequest;

    public RequestTrace(boolean retryRequest) {
        this.retryRequest = retryRequest;
    }

    public final boolean getRetryRequest() {
        return retryRequest;
    }

    // Bit 0 of the mask keeps the current value instead of the given one.
    public static RequestTrace copy$default(RequestTrace requestTrace, boolean metadata, int mask, Object obj) {
        // For example, a trace whose flag is true passed with mask 1 and false yields a copy whose
        // flag is true, while mask 0 yields false.
        if ((mask & 1) != 0) {
            metadata = requestTrace.retryRequest;
        }
        return requestTrace.copy(metadata);
    }

    @NotNull
    public final RequestTrace copy(boolean retryRequest) {
        return new RequestTrace(retryRequest);
    }

    public final boolean isRetryRequest() {
        return retryRequest;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RequestTrace)) {
            return false;
        }
        return this.retryRequest == ((RequestTrace) other).retryRequest;
    }

    @Override
    public int hashCode() {
        // The hash is 1 for true and 0 for false, which keeps it consistent with equals because
        // both look only at the flag.
        boolean value = this.retryRequest;
        if (value) {
            return 1;
        }
        return 0;
    }

    @Override
    @NotNull
    public String toString() {
        return "RequestTrace(isRetryRequest=" + this.retryRequest + ")";
    }
}
