package net.beldalix.map201qaz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
