package mivenix;

/**
 * Marks the ScreenStateReceiver constructor as the one ScreenStateMonitor calls; never created.
 */
final class ReceiverMarker {
    private ReceiverMarker() {
    }
}
