// Stand-in for PiracyChecker's PirateApp: a detected pirate app (none is ever reported here).
package com.github.javiersantos.piracychecker.enums;

public class PirateApp {
    private final String name;
    private final String packageName;

    public PirateApp(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
