/*
 * Tests the main screen: the name list and the cover flow kept in step, the full recitation with
 * its play, pause, stop and repeat controls, its wake lock and background notification, and the
 * menu entries. The audio follows the looper clock moved by idleFor, while the recitation timer
 * needs real time, so play() advances the clock and then sleeps. Each created player is recorded,
 * player() being the newest, and every test ends by pressing stop.
 */
package com.selvario.allahnames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvario.allahnames.utils.FontTextView;
import com.selvario.allahnames.utils.Name;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrincipaleTest {

    /**
     * Appended in creation order by the create listener.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<Principale> controller;
    private Principale activity;
    private CoverFlow gallery;
    private ListView list;

    @Before
    public void start() throws Exception {
        HostMedia.install(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // setup runs the activity to resumed; the views are looked up after idling, so their first
        // content is in place.
        controller = Robolectric.buildActivity(Principale.class).setup();
        activity = controller.get();
        idle();
        gallery = activity.findViewById(R.id.gallery);
        list = activity.findViewById(R.id.listTranscript);
    }

    /** Ends the recitation timer's thread, which runs while the audio plays. */
    @After
    public void stopRecitation() {
        activity.findViewById(R.id.stopButton).performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private ShadowMediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /** Moves the audio on by the host's clock, then lets the recitation timer post its tick. */
    private static void play(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(1100);
        idle();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification is posted under the screen's id.
        return shadowOf(manager).getNotification(Principale.ID_NOTIFICATION);
    }

    /**
     * Returns the only highlighted row, or -1 if none; a second highlighted row fails the test.
     */
    private int highlightedRow() {
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Name) list.getAdapter().getItem(i)).isSelected()) {
                assertEquals("only one row is highlighted", -1, row);
                row = i;
            }
        return row;
    }

    @Test
    public void startShowsTheNamesWithTheFirstSelected() {
        // The list holds 100 rows while the gallery holds 99 images; the last row has number 0.
        assertEquals(100, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.idTranscript);
        // Row text is the number, a tab, then the transcription.
        assertEquals("2\tAr-Rahmaan", row.getText().toString());
        row = list.getAdapter().getView(98, null, list).findViewById(R.id.idTranscript);
        assertEquals("99\tAs-Saboor", row.getText().toString());
        assertEquals(0, ((Name) list.getAdapter().getItem(99)).getNum());
        assertEquals(99, gallery.getAdapter().getCount());
        assertEquals(0, gallery.getSelectedItemPosition());
        assertEquals("1 - Allah", text(R.id.numName));
        assertEquals("The God", text(R.id.idSignification).trim());
        assertTrue(activity.findViewById(R.id.banner) instanceof FontTextView);
        assertEquals("The 99 names of Allah", text(R.id.banner));
        assertEquals(0, highlightedRow());
    }

    @Test
    public void browsingMovesNameMeaningAndHighlightTogether() {
        // Selecting gallery position 9 moves the title, the meaning and the highlight to the tenth
        // name.
        gallery.setSelection(9);
        idle();
        assertEquals("10 - Al-Jabbar", text(R.id.numName));
        assertEquals("The Compeller", text(R.id.idSignification).trim());
        assertEquals(9, highlightedRow());

        // Clicking list position 2 moves the gallery to 2; the position argument, not the child
        // view passed, decides which name is expected.
        list.performItemClick(list.getChildAt(2), 2, 2);
        idle();
        assertEquals(2, gallery.getSelectedItemPosition());
        assertEquals("3 - Ar-Raheem", text(R.id.numName));
        assertEquals(2, highlightedRow());
    }

    @Test
    public void recitationPlaysFollowsTheNamesPausesAndStops() throws Exception {
        // Play starts the whole recitation, R.raw.asma, shows the pause icon and holds a wake
        // lock.
        activity.findViewById(R.id.playButton).performClick();
        assertEquals(R.raw.asma, player().getSourceResId());
        assertEquals(State.STARTED, player().getState());
        assertEquals(R.drawable.pause, image(R.id.playButton));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // At 4500 ms the second name is current; 5500 ms later, at 10000 ms, the sixth is.
        play(4500);
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals("2 - Ar-Rahmaan", text(R.id.numName));
        play(5500);
        assertEquals(5, gallery.getSelectedItemPosition());
        assertEquals("6 - As-Salaam", text(R.id.numName));

        // Pausing the audio and then the screen leaves no wake lock held.
        activity.findViewById(R.id.playButton).performClick();
        assertEquals(State.PAUSED, player().getState());
        assertEquals(R.drawable.start, image(R.id.playButton));
        controller.pause();
        assertFalse("the pause and the screen's own hold are both released",
                ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.resume();

        activity.findViewById(R.id.playButton).performClick();
        play(1000);
        // Stop keeps the player prepared rather than releasing it, and the next play starts again
        // from 0.
        activity.findViewById(R.id.stopButton).performClick();
        assertEquals(State.PREPARED, player().getState());
        assertEquals(R.drawable.start, image(R.id.playButton));
        activity.findViewById(R.id.playButton).performClick();
        assertEquals(0, player().getCurrentPositionRaw());

        // 151 s of clock carries the audio to its end. A fresh prepared player then replaces the
        // released one and the icon returns to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(151));
        assertEquals(State.PREPARED, player().getState());
        assertEquals(R.drawable.start, image(R.id.playButton));
        assertEquals("the finished player is released", State.END, players.get(players.size() - 2).getState());
    }

    @Test
    public void repeatTogglesAndStartsTheRecitationAgainPast140Seconds() throws Exception {
        // Turning repeat on shows the activated icon and a toast.
        activity.findViewById(R.id.repeatButton).performClick();
        assertEquals(R.drawable.repeatactivated, image(R.id.repeatButton));
        assertEquals("Repeat on", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.playButton).performClick();
        int made = players.size();
        // 141 s passes the 140 s mark, so a new player starts the recitation again from under 1 s.
        play(141000);
        assertEquals(made + 1, players.size());
        assertEquals(State.STARTED, player().getState());
        assertTrue(player().getCurrentPositionRaw() < 1000);

        activity.findViewById(R.id.repeatButton).performClick();
        assertEquals(R.drawable.repeatunactivated, image(R.id.repeatButton));
        assertEquals("Repeat off", ShadowToast.getTextOfLatestToast());
        // With repeat off, another 141 s only reaches the 99th name, and the audio keeps playing.
        play(141000);
        assertEquals(98, gallery.getSelectedItemPosition());
        assertEquals("99 - As-Saboor", text(R.id.numName));
        assertEquals(State.STARTED, player().getState());
    }

    @Test
    public void leavingPausesUnlessBackgroundAudioIsOn() {
        // As on a device: pausing a player that was only prepared puts it in its error state.
        player().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Pausing and resuming with nothing played must not pause the prepared player, which the
        // emulated behaviour would turn into an error.
        controller.pause();
        controller.resume();
        activity.findViewById(R.id.playButton).performClick();
        // By default leaving pauses the audio, shows the start icon and posts no notification.
        controller.pause();
        assertEquals(State.PAUSED, player().getState());
        assertEquals(R.drawable.start, image(R.id.playButton));
        assertNull(notification());
        controller.resume();

        // With background audio on, leaving keeps the audio playing, releases the wake lock and
        // posts a notification that opens the main screen.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("audiobackground", true).commit();
        activity.findViewById(R.id.playButton).performClick();
        controller.pause();
        assertEquals(State.STARTED, player().getState());
        assertFalse("the screen is let sleep", ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification notification = notification();
        assertEquals("Asma' al-Husna", shadowOf(notification).getContentTitle().toString());
        assertEquals("99 names of Allah", shadowOf(notification).getContentText().toString());
        assertEquals(Principale.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Coming back removes the notification.
        controller.resume();
        assertNull(notification());
    }

    @Test
    public void menuShowsTheHadithTheContactMailAndTheDonatePage() {
        // Info shows the hadith text in a dialog.
        shadowOf(activity).clickMenuItem(R.id.menuInfo);
        assertEquals(activity.getString(R.string.hadith),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(activity).clickMenuItem(R.id.menuMail);
        AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.contact_title), shadowOf(mail).getTitle().toString());
        assertEquals(activity.getString(R.string.contact_text), shadowOf(mail).getMessage().toString());
        // The negative button closes the mail dialog without starting anything.
        mail.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(mail.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.menuMail);
        // The positive button starts a chooser wrapping a plain-text send intent with the contact
        // address and a subject.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mailIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mailIntent.getAction());
        assertEquals("text/plain", mailIntent.getType());
        assertArrayEquals(new String[] { "feedback@mail.example" }, mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("***Asma' Al-Husna***", mailIntent.getStringExtra(Intent.EXTRA_SUBJECT));

        // Donate starts a view intent on a market search.
        shadowOf(activity).clickMenuItem(R.id.menuDonate);
        Intent donate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals("market://search?q=pname:com.selvario.allahnames.donate", donate.getDataString());
    }
}
