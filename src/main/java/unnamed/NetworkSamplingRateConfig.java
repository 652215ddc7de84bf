/*
 * Supplies the configuration key string for the network request sampling rate setting.
 */
package unnamed;

public final class NetworkSamplingRateConfig extends StreamUtils {
    public static NetworkSamplingRateConfig instance;

    @Override
    public final String getConfigKey() {
        return "com.google.firebase.perf.NetworkRequestSamplingRate";
    }
}
