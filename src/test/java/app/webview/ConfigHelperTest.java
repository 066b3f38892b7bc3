/*
 * Checks ConfigHelper's static settings map and its toast helper. putSetting creates the map when
 * it is null, keeps the first value for a repeated key, reduces a name="value"] text to value,
 * turns "name=" into an empty value and stores a null value under its key. showMessage shows a
 * toast whether it is given an Activity or the application context.
 */
package app.webview;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import app.config.AppConfig;
import app.startup.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigHelperTest {

    @Test
    public void putSettingKeepsTheFirstValueAndStripsKeyValueTexts() {
        // Clears the static map so values from earlier tests cannot leak in; the first putSetting
        // creates it again.
        ConfigHelper.settings = null;
        ConfigHelper.putSetting("a", "first");
        // Ignored: "a" already holds "first".
        ConfigHelper.putSetting("a", "second");
        ConfigHelper.putSetting("b", "name=\"value\"]");
        ConfigHelper.putSetting("c", "name=");
        ConfigHelper.putSetting("d", null);
        assertEquals("first", ConfigHelper.settings.get("a"));
        assertEquals("value", ConfigHelper.settings.get("b"));
        assertEquals("", ConfigHelper.settings.get("c"));
        assertTrue(ConfigHelper.settings.containsKey("d"));
    }

    @Test
    public void showMessageToastsThroughTheActivityOrDirectly() {
        AppConfig.useX5 = false;
        Activity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ConfigHelper.showMessage(activity, "from activity");
        assertEquals("from activity", ShadowToast.getTextOfLatestToast());
        Context app = RuntimeEnvironment.getApplication();
        ConfigHelper.showMessage(app, "from app");
        assertEquals("from app", ShadowToast.getTextOfLatestToast());
        // Exactly one toast per call, whichever context was passed.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
