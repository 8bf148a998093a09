/*
 * On a successful callback it records an impression event through the scribe controller, then asks
 * an account service built from the session argument to verify credentials, swallowing any
 * IOException or RuntimeException. The service factory and the controller can be replaced through
 * the second constructor.
 */
package app.social;

import com.twitter.sdk.android.core.A_2;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.IOException;

public class CredentialsCallback implements ApiCallback<A_2> {

    // Values of the scribed impression event
    public static final String SCRIBE_COMPONENT = "android";
    public static final String SCRIBE_SECTION = "credentials";
    public static final String SCRIBE_ELEMENT = "";
    public static final String SCRIBE_PAGE = "";
    public static final String SCRIBE_ITEM = "";
    public static final String SCRIBE_ACTION = "impression";

    public final ServiceFactory serviceFactory;
    public final com.twitter.sdk.android.core.internal.scribe.a_2 scribeController;

    public CredentialsCallback() {
        this(new ServiceFactory(), com.twitter.sdk.android.core.internal.scribe.A_2.a());
    }

    public CredentialsCallback(
            ServiceFactory factory,
            com.twitter.sdk.android.core.internal.scribe.a_2 controller) {
        this.serviceFactory = factory;
        this.scribeController = controller;
    }

    /**
     * Does nothing when no controller was supplied; otherwise it sends one item built from the
     * SCRIBE_ values, with page, element and item left empty.
     */
    public final void sendImpression() {
        if (scribeController == null) {
            return;
        }
        final com.twitter.sdk.android.core.internal.scribe.e_2[] scribeItem = {
                new com.twitter.sdk.android.core.internal.scribe.e_2.a_2()
                        .c(SCRIBE_COMPONENT)
                        .f(SCRIBE_SECTION)
                        .g(SCRIBE_PAGE)
                        .d(SCRIBE_ELEMENT)
                        .e(SCRIBE_ITEM)
                        .b(SCRIBE_ACTION)
                        .a()
        };
        scribeController.t(scribeItem);
    }

    /**
     * Sends an impression and verifies the credentials of the given session.
     * @param session the session whose credentials are verified.
     */
    @Override
    public void onSuccess(A_2 session) {
        // The service is created outside the try, so an exception from the factory reaches the
        // caller instead of being swallowed.
        final AccountService accountService = serviceFactory.createService(session);
        try {
            // The impression goes out before verification, so it is recorded even if verification
            // then fails; a RuntimeException thrown here skips verification silently.
            sendImpression();
            accountService.verifyCredentials(
                    true, false, false).o();
        } catch (IOException | RuntimeException ignore) {
        }
    }

    /**
     * Factory to create AccountService instances.
     */
    public static class ServiceFactory {
        public AccountService createService(A_2 session) {
            return new com.twitter.sdk.android.core.p_2(session)
                    .d();
        }
    }
}
