/*
 * Holds a DEBUG flag, parsed at class load from "false", so it is false.
 */
package app.flags;

public final class BuildFlags {

    public static final boolean DEBUG = Boolean.parseBoolean("false");
    
    
}
