/*
 * Drives the audio service under Robolectric through its Messenger interface, as a bound client
 * would. Each test sends messages that carry a what code, an arg1 and sometimes a Bundle. It then
 * reads the replies the service sends back to a Messenger on the main looper, and checks the
 * shadow media players and the foreground notification. The length of each raw file comes from the
 * host and is installed before the service is created. Every created player's shadow is recorded
 * in creation order, so the newest is always last in the list. Messages and replies are delivered
 * only when the main looper is idled, which every send does before it returns.
 */
package com.selvario.allahnames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.selvario.allahnames.services.AudioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Filled by the create listener in creation order; player() reads the last entry, so earlier
     * entries are players the service has since replaced.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Each reply as a pair of its what code and arg1, in arrival order; count and last scan it.
     */
    private final List<int[]> received = new ArrayList<>();
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(new int[] { msg.what, msg.arg1 });
        }
    });
    private Application app;
    private ServiceController<AudioService> controller;
    private Messenger service;

    @Before
    public void bind() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Installed before the service exists, so the shadow players know each raw file's length
        // when it is loaded.
        HostMedia.install(app);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildService(AudioService.class).create();
        // onBind is called directly on the created service and its binder wrapped, so messages
        // reach the service's handler without a real bind.
        service = new Messenger(controller.get().onBind(new Intent(app, AudioService.class)));
        // Registering first lets every test receive replies on client.
        send(AudioService.MSG_REGISTER_CLIENT, 0);
    }

    @After
    public void stop() throws RemoteException {
        // Stopping before destroy ends any audio still loaded, whatever state the test left it in.
        send(AudioService.MSG_STOP, 0);
        controller.destroy();
    }

    private void send(int what, int arg1) throws RemoteException {
        send(what, arg1, null);
    }

    private void send(int what, int arg1, Bundle data) throws RemoteException {
        // The target handler stays null because Messenger.send routes the message itself; replyTo
        // tells the service where to answer.
        Message msg = Message.obtain(null, what, arg1, 0);
        msg.replyTo = client;
        if (data != null)
            msg.setData(data);
        service.send(msg);
        // Idling has the service handle the message, and delivers its replies to client, before
        // the caller asserts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the audio on by the host's clock, then lets the service's 500 ms timer tick. */
    private static void play(long millis) throws InterruptedException {
        // idleFor moves only the looper clock, which the shadow player's position follows; the
        // 1100 ms real sleep is more than two 500 ms periods, so at least two ticks fire before
        // idle delivers their reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(1100);
        idle();
    }

    private int count(int what) {
        int n = 0;
        for (int[] m : received)
            if (m[0] == what)
                n++;
        return n;
    }

    private int last(int what) {
        // Integer.MIN_VALUE marks that no reply with that code came, which stays apart from the -1
        // the service answers when nothing is loaded.
        int arg1 = Integer.MIN_VALUE;
        for (int[] m : received)
            if (m[0] == what)
                arg1 = m[1];
        return arg1;
    }

    private ShadowMediaPlayer player() {
        return players.get(players.size() - 1);
    }

    private void startCommand(String action) {
        // Delivers the action as a start command, the way a notification button's intent reaches
        // the service.
        controller.withIntent(new Intent(app, AudioService.class).setAction(action)).startCommand(0, 1);
        idle();
    }

    private Notification posted() {
        // Null when no notification with id 1010 is showing.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1010);
    }

    @Test
    public void playsTheChosenAudioAndReportsItsPositionAndName() throws Exception {
        // Granted so the service may post its foreground notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // arg1 picks the audio: 2 loads R.raw.audio2, as the next assertion checks.
        send(AudioService.MSG_NEW_AUDIO, 2);
        send(AudioService.MSG_PLAY, 0);
        assertEquals(R.raw.audio2, player().getSourceResId());
        assertEquals(State.STARTED, player().getState());
        assertEquals(1, count(AudioService.MSG_AUDIO_STARTED));

        // After 5000 ms of audio the last position report is exactly 5000, and the foreground
        // notification names the third name as the current one.
        play(5000);
        assertEquals(5000, last(AudioService.MSG_CURRENT_AUDIO_POS));
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Asma' al-Husna", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("3 Ar-Raheem", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pausesStopsAndAnswersThePosition() throws Exception {
        // With no audio loaded the service answers -1.
        send(AudioService.MSG_CURRENT_AUDIO_POS, 0);
        assertEquals(-1, last(AudioService.MSG_CURRENT_AUDIO_POS));
        send(AudioService.MSG_NEW_AUDIO, 1);
        send(AudioService.MSG_PLAY, 0);
        // Moves the shadow player on by 3000 ms without waiting for any timer tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        send(AudioService.MSG_PAUSE, 0);
        assertEquals(State.PAUSED, player().getState());
        // Drops earlier reports, so last reads only the answer to this request.
        received.clear();
        send(AudioService.MSG_CURRENT_AUDIO_POS, 0);
        assertEquals(3000, last(AudioService.MSG_CURRENT_AUDIO_POS));

        send(AudioService.MSG_STOP, 0);
        assertEquals(State.END, player().getState());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        send(AudioService.MSG_CURRENT_AUDIO_POS, 0);
        assertEquals(-1, last(AudioService.MSG_CURRENT_AUDIO_POS));
    }

    @Test
    public void repeatsTheRangeForItsCountOfPasses() throws Exception {
        // The range starts at repeatStart 3 with offset 5000 ms and ends at repeatEnd 4 with 7000
        // ms; repeatCount 2 asks for two passes from repeatCurrent 0.
        Bundle range = new Bundle();
        range.putInt("repeatStart", 3);
        range.putInt("repeatStartMilli", 5000);
        range.putInt("repeatEnd", 4);
        range.putInt("repeatEndMilli", 7000);
        range.putInt("repeatCurrent", 0);
        range.putInt("repeatCount", 2);
        send(AudioService.MSG_REPEAT, 0, range);
        send(AudioService.MSG_NEW_AUDIO, 3);
        send(AudioService.MSG_PLAY, 0);
        // Playback begins at the range's start offset rather than at zero.
        assertEquals(5000, player().getCurrentPositionRaw());

        play(1600);
        // The end of the first pass is reported once, and a second player on the same audio
        // restarts at 5000 ms.
        assertEquals(1, count(AudioService.MSG_AUDIO_FINISHED));
        assertEquals(2, players.size());
        assertEquals(R.raw.audio3, player().getSourceResId());
        assertEquals(State.STARTED, player().getState());
        assertEquals(5000, player().getCurrentPositionRaw());

        play(1600);
        // After the second pass the player is released and the static repeatCount reads -1.
        assertEquals(2, count(AudioService.MSG_AUDIO_FINISHED));
        assertEquals(State.END, player().getState());
        assertEquals(-1, AudioService.repeatCount);
    }

    @Test
    public void aNewAudioAndTheServicesEndReleaseThePlayerTheyReplace() throws Exception {
        send(AudioService.MSG_NEW_AUDIO, 1);
        send(AudioService.MSG_PLAY, 0);
        send(AudioService.MSG_NEW_AUDIO, 2);
        // Choosing a new audio releases the player it replaces, which is still the first entry of
        // players.
        assertEquals(State.END, players.get(0).getState());
        send(AudioService.MSG_PLAY, 0);
        // Destroying the service releases the second player as well.
        controller.destroy();
        assertEquals(State.END, player().getState());
    }

    @Test
    public void clientsRegisteringWhileTheTimerTicksBreakNoTick() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        send(AudioService.MSG_NEW_AUDIO, 1);
        send(AudioService.MSG_PLAY, 0);
        // 400 registrations, each followed by a sleep of at least 2 ms, span at least 800 ms of
        // real time. The 500 ms timer therefore ticks while the client list grows, and anything
        // logged under the tag TimerTick fails the test.
        for (int i = 0; i < 400; i++) {
            send(AudioService.MSG_REGISTER_CLIENT, 0);
            Thread.sleep(2);
        }
        assertTrue(ShadowLog.getLogsForTag("TimerTick").isEmpty());
    }

    @Test
    public void notificationActionsPauseResumeStopAndOpenTheApp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        send(AudioService.MSG_NEW_AUDIO, 1);
        send(AudioService.MSG_PLAY, 0);
        // ACTION_PLAY toggles: the first one pauses the playing audio, the second resumes it.
        startCommand("ACTION_PLAY");
        assertEquals(State.PAUSED, player().getState());
        startCommand("ACTION_PLAY");
        assertEquals(State.STARTED, player().getState());

        play(500);
        // ACTION_NOTIF opens the main screen, and the notification is gone afterwards;
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        startCommand("ACTION_NOTIF");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Principale.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(posted());

        // ACTION_STOP releases the player, reports the finish to clients once and removes the
        // notification.
        startCommand("ACTION_STOP");
        assertEquals(State.END, player().getState());
        assertEquals(1, count(AudioService.MSG_AUDIO_FINISHED));
        assertNull(posted());
    }
}
