package au.com.midato.android.yourlives;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
