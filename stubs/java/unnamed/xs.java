package unnamed;

import java.util.regex.Pattern;

/** Stand-in for a remote config value (R8 name xs): c() as long, a() as boolean, d() as string. */
public final class xs {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    static final int SOURCE_STATIC = 0;
    static final int SOURCE_DEFAULT = 1;
    static final int SOURCE_REMOTE = 2;
    private final String value;
    /** Where the value comes from: SOURCE_STATIC, SOURCE_DEFAULT or SOURCE_REMOTE. */
    public final int source;

    xs(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public long c() {
        // Empty gives 0 from any source, unlike Firebase, which rejects it unless static.
        if (value.isEmpty()) {
            return 0L;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
        }
    }

    public boolean a() {
        if (TRUE.matcher(value).matches()) {
            return true;
        }
        if (FALSE.matcher(value).matches()) {
            return false;
        }
        throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
    }

    public String d() {
        return value;
    }
}
