/*
 * Named int result codes: OK positive, canceled zero, unknown and error negative.
 */
package app.ui;

public final class ResultCodes {
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_OK = 1;
    public static final int RESULT_UNKNOWN = -1;
    public static final int RESULT_ERROR = -2;
}
