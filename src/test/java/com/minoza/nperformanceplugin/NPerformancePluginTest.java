/*
 * Drives the static trace API by key and reads the outcome from the log. A stopped trace appears
 * as one FirebasePerformance-tagged line carrying its duration, and a stop for an unknown key
 * appears as a Unity-tagged error line.
 */
package com.minoza.nperformanceplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Job 16: traces as Unity's scripts start and stop them. */
@RunWith(RobolectricTestRunner.class)
public class NPerformancePluginTest {

    /**
     * Expects exactly one report and parses the number between "duration: " (10 characters) and
     * "ms)", so "(duration: 103.2ms)" gives 103.2.
     */
    private static double reportedMillis(String name) {
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("FirebasePerformance");
        assertEquals(1, reports.size());
        String report = reports.get(0).msg;
        assertTrue(report, report.startsWith("Logging trace metric: " + name + " (duration: "));
        return Double.parseDouble(report.substring(report.indexOf("duration: ") + 10, report.indexOf("ms)")));
    }

    @Test
    public void aTraceRunsPerKeyFromItsFirstStartUntilItsStop() throws Exception {
        NPerformancePlugin.AddTrace("load");
        Thread.sleep(100);
        // A second start for a running key keeps the first start time, which is why the duration
        // below still covers the 100 ms sleep.
        NPerformancePlugin.AddTrace("load");
        NPerformancePlugin.AddTrace("battle");
        assertTrue(NPerformancePlugin.IsTrace("load"));

        // Stopping one key leaves the other trace running.
        NPerformancePlugin.StopTrace("load");
        assertFalse(NPerformancePlugin.IsTrace("load"));
        assertTrue(NPerformancePlugin.IsTrace("battle"));
        assertTrue(reportedMillis("load") >= 100);

        // Stopping a key that was never started logs an error instead of throwing.
        NPerformancePlugin.StopTrace("unknown");
        assertEquals("[NPerformanceManager] Stop Trace Failed( Find not Key!): unknown", ShadowLog.getLogsForTag("Unity").get(ShadowLog.getLogsForTag("Unity").size() - 1).msg);
    }
}
