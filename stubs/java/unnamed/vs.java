package unnamed;

/** Stand-in for the remote config settings (R8 name vs): a = fetch timeout, b = minimum fetch interval, in seconds. */
public final class vs {
    public long a = 60;
    public long b = 43200;
}
