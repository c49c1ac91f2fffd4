package cn.nordevik.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
