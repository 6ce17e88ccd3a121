/*
 * Stand-in for Firebase Performance's start-up trace (an online service): the screens report
 * their start-up steps to it, and it records nothing.
 */
package com.google.firebase.perf.metrics;

public class AppStartTrace {
    public static void setLauncherActivityOnCreateTime(String activity) {
    }

    public static void setLauncherActivityOnStartTime(String activity) {
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
    }
}
