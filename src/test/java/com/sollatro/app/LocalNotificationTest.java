package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.valvitia.fkqstAndroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void start() {
        // Starts the game as the launcher would before each test.
        Robolectric.buildActivity(AppActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** Fires the only alarm as Android would. */
    private Notification fire(long at) {
        // Exactly one alarm may be pending, so setting an id that is already set must replace its
        // alarm, not add a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is read under id 3, whatever id the alarm was set with.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3);
    }

    @Test
    public void notificationFiresTwoSecondsAfterItsTimeWithTitleAndTextAndItsTapOpensTheGame() throws Exception {
        // The time is given as millisecond text, and the alarm fires 2000 ms later: 1000000 + 2000
        // = 1002000.
        AppActivity.setLocalNotification("7", "1000000", "Gift", "Come back");
        // An exact alarm, not a windowed one.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarms.peekNextScheduledAlarm().getWindowLengthMs());
        Notification shown = fire(1002000);
        assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_name, shown.getSmallIcon().getResId());
        assertEquals("001", shown.getChannelId());

        shown.contentIntent.send();
        // Sending the tap's intent only queues the start; idling delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelRemovesTheAlarmAndANonNumericIdThrows() {
        AppActivity.setLocalNotification("7", "1000000", "Gift", "Come back");
        AppActivity.cancelLocalNotification("7");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The id is parsed as a number, and text that is not numeric throws to the caller.
        assertThrows(NumberFormatException.class,
                () -> AppActivity.setLocalNotification("x", "1000000", "Gift", "Come back"));
    }

    @Test
    public void settingTheSameIdAgainReplacesTheAlarmAndItsText() {
        AppActivity.setLocalNotification("7", "1000000", "Gift", "Come back");
        // Same id with a later time: only the second alarm remains, at 5000000 + 2000, carrying
        // the second text.
        AppActivity.setLocalNotification("7", "5000000", "Event", "Starts now");
        assertEquals("Starts now", fire(5002000).extras.getString(Notification.EXTRA_TEXT));
    }
}
