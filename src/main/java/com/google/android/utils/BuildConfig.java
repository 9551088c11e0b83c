package com.google.android.utils;

/**
 * Build flags of the utility module.
 */
public final class BuildConfig {
    /**
     * True only in a build that is sold as the full version; this build is not.
     */
    public static final boolean FULL_VERSION = false;
}
