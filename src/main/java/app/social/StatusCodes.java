/*
 * Exposes four integer codes as named constants in the nested Codes class.
 */
package app.social;

public class StatusCodes {
    public static class Codes {
        public static final int VALUE_139 = 139;
        public static final int VALUE_144 = 144;
        public static final int VALUE_89 = 89;
        public static final int VALUE_239 = 239;
    }
}
