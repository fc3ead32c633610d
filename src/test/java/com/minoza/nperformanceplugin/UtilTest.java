/*
 * Repeats the resource and log checks for this package's own Util. Here preferences are only read:
 * the flag is written straight into the shared preference file and then read back through
 * GetPrefsBoolean.
 */
package com.minoza.nperformanceplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 19: the resource, preference and log helpers. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resourcesAndPreferencesAreFoundByNameElseTheDefaultAnswers() {
        // A known name resolves, while unknown strings and booleans answer their defaults and an
        // unknown integer answers -1.
        assertEquals("WOT", Util.GetString(context, "app_name", "none"));
        assertEquals("none", Util.GetString(context, "no_such_string", "none"));
        assertEquals(999, Util.GetInteger(context, "status_bar_notification_info_maxnum"));
        assertEquals(-1, Util.GetInteger(context, "no_such_integer"));
        assertTrue(Util.GetBoolean(context, "no_such_bool", true));

        // commit writes synchronously, so the read on the next line already sees the flag.
        context.getSharedPreferences("com.taldavia.wot", Context.MODE_PRIVATE).edit().putBoolean("flag", true).commit();
        assertTrue(Util.GetPrefsBoolean(context, "flag", false));
        // A null context answers the default false even though the stored flag is true.
        assertFalse(Util.GetPrefsBoolean(null, "flag", false));
    }

    @Test
    public void withLoggingOffOnlyWarningsAndErrorsPass() {
        // Turning logging off keeps warnings and errors but drops debug, info and verbose lines.
        Util.SetLogEnable(false);
        Util.LogD("d");
        Util.LogI("i");
        Util.LogV("v");
        Util.LogW("w");
        Util.LogE("e");
        // An empty warning contributes nothing to the joined text whether it is logged or not.
        Util.LogW("");
        Util.SetLogEnable(true);
        Util.LogD("d2");

        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            logged.append(item.msg);
        }
        // The joined messages are "w", "e" and the "d2" logged after re-enabling, which gives
        // "wed2".
        assertEquals("wed2", logged.toString());
    }
}
