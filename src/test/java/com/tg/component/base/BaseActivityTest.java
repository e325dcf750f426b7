/*
 * Checks BaseActivity's EventBus lifecycle through a subclass that records the last event given to
 * onEventBus. Once created, the activity is registered with the default EventBus and receives a
 * posted String. After destroy it is unregistered.
 */
package com.tg.component.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class TestActivity extends BaseActivity {
        Object lastEvent;

        @Override
        public void onEventBus(Object obj) {
            // The super call comes first so the base class still handles the event before the
            // subclass records it.
            super.onEventBus(obj);
            lastEvent = obj;
        }
    }

    @Test
    public void registersWithEventBusAndUnregistersOnDestroy() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).create();
        TestActivity activity = controller.get();
        assertTrue(EventBus.getDefault().isRegistered(activity));

        String event = "hello";
        EventBus.getDefault().post(event);
        // assertSame passes only if the very object posted was delivered, and delivered before
        // post returned.
        assertSame(event, activity.lastEvent);

        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
