package protocol;

/**
 * What every screen of MainActivity is to the link: it is asked to refresh its data after a delay
 * and is handed each reply packet, paired with the request that caused it.
 */
public interface BatteryDataHandler {
    void scheduleRefresh(int delayMillis);

    void onPacket(BatteryPacket packet);
}
