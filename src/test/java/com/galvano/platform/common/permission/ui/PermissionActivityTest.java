/*
 * Robolectric tests of PermissionActivity, the screen that explains one runtime permission. Each
 * test opens it with an intent that carries the permission name, a choice flag and a don't-show
 * flag. setUp gives JoypleGameInfoManager the application as main context, and the helpers find
 * views by resource name through JRI and read which drawable each background came from. The tests
 * cover texts, images and buttons for the storage and phone permissions, the Korean title
 * prefixes, touch feedback on the settings button, the rebuild on rotation, an unlisted
 * permission, and the immediate finish when no main context is set.
 */
package com.galvano.platform.common.permission.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.permission.JoyplePermissionService;
import com.minoza.nwebviewplugin.JRI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 18: the permission explanation screen as the platform's caller opens it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private ActivityController<PermissionActivity> controller;
    private PermissionActivity activity;

    @Before
    public void setUp() {
        // The context is reset before each test because withoutAMainContextTheScreenFinishesAtOnce
        // sets it to null on the shared singleton.
        JoypleGameInfoManager.GetInstance().setMainContext(RuntimeEnvironment.getApplication());
    }

    private PermissionActivity open(String permission, boolean choice, boolean dontShow) {
        // These are the three extras the screen reads: the full permission name; choice, which
        // makes the title prefix optional instead of required; and dontShow, the don't-ask-again
        // state.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class)
                .putExtra("permissions_name_key", permission)
                .putExtra("permission_enable_choice", choice)
                .putExtra(JoyplePermissionService.PERMISSION_ENALBE_DONT_SHOW_PERMISSION, dontShow);
        // setup() drives the activity through create, start and resume, so views are laid out
        // before the helpers read them; the controller is kept for configurationChange.
        controller = Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    private View view(String name) {
        return activity.findViewById(JRI.id(activity, name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private int imageOf(String name) {
        // The check compares resource ids rather than bitmaps, because the background's shadow
        // records the drawable resource it was inflated from.
        return shadowOf(view(name).getBackground()).getCreatedFromResId();
    }

    @Test
    public void aStoragePermissionShowsItsTitleTextsAndImage() {
        open(STORAGE, false, false);
        assertEquals("Storage permission", text("txt_title_permission"));
        assertEquals("Storage: used to save and load game data and screenshots.", text("txt_description_permission1"));
        assertEquals("Allow access to storage on the next screen.", text("txt_description_permission2"));
        assertEquals("You can change permissions at any time in Settings > Apps.", text("txt_description_permission_default_desc"));
        // The default portrait configuration selects the image name without the _land suffix.
        assertEquals(JRI.drawable(activity, "img_galvano_permission_writestorage"), imageOf("img_detail_permission"));
        assertEquals("OK", text("btn_permission_next"));
        assertEquals("Settings", text("txt_permission_setting"));
    }

    @Test
    @Config(qualifiers = "ko")
    public void inKoreanThePhoneTitleAndTextBeginWithRequiredOrOptional() {
        // With dontShow true the next button reads 설정 (Settings), while the second open below,
        // without it, reads 확인 (OK).
        open(PHONE, false, true);
        assertEquals("[필수] 전화 권한", text("txt_title_permission"));
        assertEquals("[필수] 전화: 게임 계정의 기기를 확인하는 데 사용합니다.", text("txt_description_permission1"));
        assertEquals("설정", text("btn_permission_next"));
        assertEquals(JRI.drawable(activity, "img_galvano_permission_readphone"), imageOf("img_detail_permission"));

        // With choice true the title and text prefix changes from required [필수] to optional [선택].
        open(PHONE, true, false);
        assertEquals("[선택] 전화 권한", text("txt_title_permission"));
        assertEquals("확인", text("btn_permission_next"));
    }

    @Test
    public void nextFinishesAndTheTopExitFinishesWithClosed() {
        // A click on next finishes the screen; no result code is asserted for it, only for the top
        // exit below.
        open(PHONE, false, false).findViewById(JRI.id(activity, "btn_permission_next")).performClick();
        assertTrue(activity.isFinishing());

        // Opening a second time replaces controller and activity, so view() reads the new screen.
        open(PHONE, false, false);
        view("btn_permission_top_exit").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(PermissionActivity.DETALVIEW_RESULT_CLOSED, shadowOf(activity).getResultCode());
    }

    @Test
    public void theSettingsButtonLooksPressedOnDownAndOpensTheAppsDetailsOnUp() {
        open(STORAGE, false, false);
        View button = view("btn_permission_setting");
        long now = SystemClock.uptimeMillis();
        // The arguments are downTime, eventTime, action, x, y and metaState. The down at (10,10)
        // switches to the pressed drawable and turns the label orange, 0xFFFF6D00.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(JRI.drawable(activity, "btn_galvano_permission_setting_press"), imageOf("img_permission_setting"));
        assertEquals(0xFFFF6D00, ((TextView) view("txt_permission_setting")).getCurrentTextColor());

        // Lifting the touch restores the normal drawable and white text, and starts the settings
        // intent for this app's details.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(JRI.drawable(activity, "btn_galvano_permission_setting"), imageOf("img_permission_setting"));
        assertEquals(Color.WHITE, ((TextView) view("txt_permission_setting")).getCurrentTextColor());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // com.taldavia.wot is the test application's package, the same name UtilTest uses for the
        // preference file.
        assertEquals("package:com.taldavia.wot", settings.getDataString());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheLandImageAndARotationRebuildsTheContentOnce() {
        open(STORAGE, false, false);
        assertEquals(JRI.drawable(activity, "img_galvano_permission_writestorage_land"), imageOf("img_detail_permission"));

        // Changing qualifiers alone does not notify the activity; configurationChange delivers the
        // new configuration so the content is rebuilt.
        RuntimeEnvironment.setQualifiers("port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // A single child shows that the rotation replaced the content rather than adding a second
        // copy.
        assertEquals(1, ((ViewGroup) view("rl_content_permission")).getChildCount());
        assertEquals(JRI.drawable(activity, "img_galvano_permission_writestorage"), imageOf("img_detail_permission"));
    }

    @Test
    @Config(qualifiers = "ko")
    public void anUnknownPermissionKeepsTheLayoutDefaultsAndTheTitlePrefix() {
        // CAMERA is not among the listed permissions, so no texts or image are set: the title
        // keeps only its prefix and the image view has no background.
        open("android.permission.CAMERA", false, false);
        assertEquals("[필수] ", text("txt_title_permission"));
        assertEquals("", text("txt_description_permission1"));
        assertNull(view("img_detail_permission").getBackground());
    }

    @Test
    public void withoutAMainContextTheScreenFinishesAtOnce() {
        // Clearing the context after setUp set it means the screen finds none at creation and
        // finishes at once.
        JoypleGameInfoManager.GetInstance().setMainContext(null);
        assertTrue(open(STORAGE, false, false).isFinishing());
    }
}
