package battery;

/**
 * Rough battery times from the level alone.
 */
public final class BatteryEstimator {
    public enum PlugType { USB, AC }

    private BatteryEstimator() {
    }

    /**
     * Minutes of use left: 13 a percent.
     */
    public static int estimateUsageMinutes(int level) {
        return level * 13;
    }

    /**
     * Minutes to full: 2 a missing percent on AC, 3 over USB.
     */
    public static int estimateChargeMinutes(int level, PlugType plugType) {
        return (100 - level) * (plugType == PlugType.AC ? 2 : 3);
    }
}
