/*
 * Tests the parts that NAuth's replies rest on: mapping error strings to codes, the JSON shape
 * UnitySenderMessage sends to Unity, and JsonParams' typed reads with fallbacks.
 */
package com.minoza.nauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.taldavia.wot.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the replies rest on: error codes, the reply's shape and the JSON parameters. */
@RunWith(RobolectricTestRunner.class)
public class NAuthRulesTest {

    @Test
    public void errorStringsMapToTheFirstCodeWhoseNameHoldsThem() {
        // The first code whose name holds the string wins: "ERROR_" matches the code-0 name first,
        // and a string that no name holds gives -999.
        assertEquals(12, NAuthResult.GetErrorCode("ERROR_WRONG_PASSWORD"));
        assertEquals(0, NAuthResult.GetErrorCode("ERROR_"));
        assertEquals(-999, NAuthResult.GetErrorCode("ERROR_NO_SUCH_THING"));
    }

    @Test
    public void aSuccessLeavesTheErrorCodeOutAndAFailureCarriesIt() throws Exception {
        JSONObject data = new JSONObject().put("id", "7");
        // A success has status 1, the data object extended with eventType and event, and an empty
        // error object.
        UnitySenderMessage.SendUnityMessage("Login", 1, "signed_in", "auth", data);
        JSONObject reply = Host.lastReply();
        assertEquals("{\"status\":1,\"method_name\":\"Login\",\"callback_id\":1,\"result\":{\"data\":"
                + "{\"id\":\"7\",\"eventType\":\"auth\",\"event\":\"signed_in\"},\"error\":{}}}", reply.toString());

        // A failure string is mapped to its code, here 5, and status becomes 0 with the message
        // next to the code.
        UnitySenderMessage.SendUnityMessage("Login", 2, "ERROR_USER_DISABLED", "disabled");
        assertEquals("{\"status\":0,\"method_name\":\"Login\",\"callback_id\":2,\"result\":{\"data\":{},"
                + "\"error\":{\"error_code\":5,\"error_message\":\"disabled\"}}}", Host.lastReply().toString());

        // An integer code of 0 counts as success, so no error_code is written.
        UnitySenderMessage.SendUnityMessage("Login", 3, 0, "ignored");
        assertEquals(NAuthResult.API_SUCCESS, Host.lastReply().getInt("status"));
        assertFalse(Host.lastReply().getJSONObject("result").getJSONObject("error").has("error_code"));
    }

    @Test
    public void jsonParamsFallBackAndConvertEveryValueToText() throws Exception {
        // Text that is not JSON parses to null, not to an empty object.
        assertNull(JsonParams.Parse("not json"));
        JsonParams params = JsonParams.Parse("{\"name\":\"sword\",\"level\":3,\"rare\":true,\"stats\":{\"atk\":5}}");
        // Reads fall back by type: a string read as an int gives 0, a missing string gives null, a
        // number read as a boolean gives false, and a non-object read as params gives null.
        assertEquals(Integer.valueOf(0), params.GetInt("name"));
        assertNull(params.GetString("missing"));
        assertFalse(params.GetBoolean("level"));
        assertEquals(5, params.getParamsObject("stats").GetInt("atk").intValue());
        assertNull(params.getParamsObject("level"));

        // ConvertBundle stores every value as text, with nested objects as their JSON string.
        Bundle bundle = params.ConvertBundle();
        assertEquals("sword", bundle.getString("name"));
        assertEquals("3", bundle.getString("level"));
        assertEquals("true", bundle.getString("rare"));
        assertEquals("{\"atk\":5}", bundle.getString("stats"));
    }
}
