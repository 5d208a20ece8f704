/*
 * Checks, under Robolectric with a plain Application, that KaobaApp reports a maximum length of 65
 * and that its title and button resource ids resolve through the app's resources to the expected
 * strings.
 */
package com.renmeren.kaoba.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaobaAppTest {

    @Test
    public void baseFlavorResolvesItsTitleAndButtonThroughR() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(65, KaobaApp.getMaxLength());
        assertEquals("准考证号", app.getString(KaobaApp.getTitleResId()));
        assertEquals("提交准考证号", app.getString(KaobaApp.getButtonResId()));
    }
}
