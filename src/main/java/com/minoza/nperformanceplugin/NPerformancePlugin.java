/*
 * Static entry points that log a debug line and then forward the key to the shared
 * NPerformanceManager. IsTrace also logs and returns the membership result.
 */
package com.minoza.nperformanceplugin;

public class NPerformancePlugin {

    public static void AddTrace(final String a_Key) {
        Util.LogD("[NPerformancePlugin] Add Trace: " + a_Key);
        NPerformanceManager.GetInstance().AddTrace(a_Key);
    }

    public static void StopTrace(final String a_Key) {
        Util.LogD("[NPerformancePlugin] Add StopTrace: " + a_Key);
        NPerformanceManager.GetInstance().StopTrace(a_Key);
    }

    public static boolean IsTrace(final String a_Key) {

        // True only while a trace for this key is started and not yet stopped.
        final boolean t_Value = NPerformanceManager.GetInstance().IsUseKey(a_Key);

        Util.LogD("[NPerformancePlugin] IsTrace: " + a_Key + ", Result: " + t_Value);

        return t_Value;
    }
}
