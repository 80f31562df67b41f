package alriTec.ChemPop;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
