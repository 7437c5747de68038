package jp.ks.ttb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
