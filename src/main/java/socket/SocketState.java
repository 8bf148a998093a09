/*
 * Enumerates socket lifecycle states, from raw through connecting and open to closed and shutdown.
 */
package socket;

public enum SocketState {
    RAW,
    CONNECTING,
    OPEN,
    CLOSED,
    SHUTDOWN;
}
