/*
 * Keeps one running Firebase Performance trace per string key on a shared, lazily created
 * instance. AddTrace creates and starts a trace only when its key is free, and StopTrace stops it
 * and drops it from the map, so a key can be reused once it is stopped. Both rely on IsUseKey as
 * the membership test. A refused call only writes a debug log.
 */
package com.minoza.nperformanceplugin;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;

public class NPerformanceManager {

    /**
     * Holds only traces that are started and not yet stopped, keyed by trace name.
     */
    private HashMap<String, Trace> m_TraceMap;

    private static final class NPerformanceManagerHolder {
        /**
         * Created when the holder class is first initialized, which happens on the first
         * GetInstance call, so the shared instance exists once.
         */
        public static final NPerformanceManager INSTANCE = new NPerformanceManager();
    }

    public static NPerformanceManager GetInstance() {
        return NPerformanceManagerHolder.INSTANCE;
    }

    public NPerformanceManager() {
        m_TraceMap = new HashMap<String, Trace>();
    }

    public boolean IsUseKey(final String a_TraceKey) {

        if (null == m_TraceMap || true == m_TraceMap.isEmpty()) {
            return false;
        }

        return m_TraceMap.containsKey(a_TraceKey);

    }

    public void AddTrace(final String a_TraceKey) {

        if (false == IsUseKey(a_TraceKey)) {

            // The trace is started before it is stored. A second AddTrace with the same key is
            // refused, so the first trace keeps timing.
            final Trace t_Trace = FirebasePerformance.getInstance().newTrace(a_TraceKey);
            t_Trace.start();
            m_TraceMap.put(a_TraceKey, t_Trace);

            Util.LogD("[NPerformanceManager] Add Trace: " + a_TraceKey);

        }
        else {
            Util.LogD("[NPerformanceManager] Add Trace Failed(IsUseKey): " + a_TraceKey);
        }

    }

    public void StopTrace(final String a_TraceKey) {

        if (true == IsUseKey(a_TraceKey)) {
            // Stop comes before removal so the stored trace is the one ended. For example,
            // AddTrace("load") then StopTrace("load") empties the map, and a later
            // AddTrace("load") starts a fresh trace.
            m_TraceMap.get(a_TraceKey).stop();
            m_TraceMap.remove(a_TraceKey);

            Util.LogD("[NPerformanceManager] Stop Trace: " + a_TraceKey);
        }
        else {
            Util.LogD("[NPerformanceManager] Stop Trace Failed( Find not Key!): " + a_TraceKey);
        }

    }
}
