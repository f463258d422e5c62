/*
 * Tests the details screen as it is reached from the main screen. Each test starts the main
 * activity, taps an image of its cover flow, takes the intent the tap started for a result, and
 * builds the details activity from that same intent. Shadow media players are recorded as they are
 * created, so player() is the one the details screen made last. The checks cover the extras
 * passed, the texts and images shown, the per-name audio with its play button, stepping and
 * swiping between names, and the position returned on leaving.
 */
package com.selvario.allahnames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvario.allahnames.utils.Name;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreInformationTest {

    /**
     * Appended by the create listener; later players replace earlier ones.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Principale main;
    private Intent opened;
    private ActivityController<MoreInformation> screen;
    private MoreInformation details;
    /**
     * Vibration state caught right after the tap, before the clock moves on.
     */
    private boolean vibratedOnOpen;

    @Before
    public void startMainScreen() throws Exception {
        HostMedia.install(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        main = Robolectric.buildActivity(Principale.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps image n of the main screen's cover flow and starts the screen it asks for. */
    private void open(int n) {
        CoverFlow gallery = main.findViewById(R.id.gallery);
        // n is one-based while gallery positions start at 0, so image 7 is position 6.
        gallery.setSelection(n - 1);
        idle();
        gallery.performItemClick(gallery.getSelectedView(), n - 1, n - 1);
        // Read before the 100 ms idle, which is longer than the 50 ms vibration the first test
        // expects.
        vibratedOnOpen = vibrating();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The main screen starts the details screen for a result; the intent carries position and
        // isVibrate.
        opened = shadowOf(main).getNextStartedActivityForResult().intent;
        // setup runs the details screen to resumed with the very intent the main screen built.
        screen = Robolectric.buildActivity(MoreInformation.class, opened).setup();
        details = screen.get();
        idle();
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // The resource id the drawable was made from, which tells the play and pause icons apart.
        return shadowOf(((ImageView) details.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private ShadowMediaPlayer player() {
        return players.get(players.size() - 1);
    }

    @Test
    public void tappingAnImageOpensItsDetailsAndVibratesWhenOn() {
        // The position extra is 6 for image 7, every detail field is for the seventh name, and the
        // details cover flow sits on the same position.
        open(7);
        assertTrue(vibratedOnOpen);
        assertEquals(50, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(MoreInformation.class.getName(), opened.getComponent().getClassName());
        assertEquals(6, opened.getIntExtra("position", -1));
        assertTrue(opened.getBooleanExtra("isVibrate", false));
        assertEquals("7 - Al-Mu'min", text(R.id.titleNumName));
        assertEquals("Al-Mu'min", text(R.id.txtTranscription));
        assertEquals("The Guardian of Faith", text(R.id.txtTranslation));
        assertEquals("He gives security and confirms the truth of His word.", text(R.id.txtExplanation));
        assertEquals("Qur'an 59:23", text(R.id.txtReference));
        assertEquals(6, ((CoverFlow) details.findViewById(R.id.imgName)).getSelectedItemPosition());

        // Turning vibration off in the default preferences takes effect at the next tap, with no
        // restart of the main screen.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("vibration", false).commit();
        open(7);
        assertFalse(vibratedOnOpen);
        assertFalse(opened.getBooleanExtra("isVibrate", true));
    }

    @Test
    public void playRecitesTheNameThenPausesAndReloadsAtItsEnd() {
        open(5);
        // The first click plays the name's own clip, R.raw.name5 for image 5, and shows the pause
        // icon; the second click pauses it.
        details.findViewById(R.id.playButton).performClick();
        assertEquals(R.raw.name5, player().getSourceResId());
        assertEquals(State.STARTED, player().getState());
        assertEquals(R.drawable.pause, image(R.id.playButton));

        details.findViewById(R.id.playButton).performClick();
        assertEquals(State.PAUSED, player().getState());
        assertEquals(R.drawable.start, image(R.id.playButton));

        // The third click resumes. Within 3 s the clip ends, the screen prepares exactly one new
        // player on the same clip and releases the finished one, so made - 1 indexes the old
        // player.
        details.findViewById(R.id.playButton).performClick();
        int made = players.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(made + 1, players.size());
        assertEquals(R.raw.name5, player().getSourceResId());
        assertEquals(State.PREPARED, player().getState());
        assertEquals(R.drawable.start, image(R.id.playButton));
        assertEquals("the finished player is released", State.END, players.get(made - 1).getState());
    }

    @Test
    public void theScreenDestroyedOtherwiseThanByBackReleasesItsPlayer() {
        open(3);
        details.findViewById(R.id.playButton).performClick();
        // Ending the lifecycle without a back press must still release the playing player.
        screen.pause().stop().destroy();
        assertEquals(State.END, player().getState());
    }

    @Test
    public void nextAndPreviousStepAndPlayWithinTheNamesAndASwipeOnlyLoads() {
        open(98);
        // One step forward from 98 reaches 99, vibrates and starts its clip; a further step at the
        // last name changes nothing and creates no player.
        details.findViewById(R.id.forwardButton).performClick();
        assertTrue(vibrating());
        idle();
        assertEquals("99 - As-Saboor", text(R.id.titleNumName));
        assertEquals(R.raw.name99, player().getSourceResId());
        assertEquals(State.STARTED, player().getState());
        int made = players.size();
        details.findViewById(R.id.forwardButton).performClick();
        idle();
        assertEquals("99 - As-Saboor", text(R.id.titleNumName));
        assertEquals(made, players.size());

        open(2);
        // Backward mirrors this at the first name.
        details.findViewById(R.id.backwardButton).performClick();
        idle();
        assertEquals("1 - Allah", text(R.id.titleNumName));
        assertEquals("The God", text(R.id.txtTranslation));
        assertEquals(R.raw.name1, player().getSourceResId());
        assertEquals(State.STARTED, player().getState());
        made = players.size();
        details.findViewById(R.id.backwardButton).performClick();
        idle();
        assertEquals("1 - Allah", text(R.id.titleNumName));
        assertEquals(made, players.size());

        ((CoverFlow) details.findViewById(R.id.imgName)).setSelection(10);
        // Selecting position 10 the way a swipe does loads name 11's clip, prepared but not
        // started.
        idle();
        assertEquals("11 - Al-Mutakabbir", text(R.id.titleNumName));
        assertEquals(R.raw.name11, player().getSourceResId());
        assertEquals(State.PREPARED, player().getState());
    }

    @Test
    public void infoShowsTheRecitationInfo() {
        open(1);
        // The info menu shows recitation_info in an alert dialog.
        shadowOf(details).clickMenuItem(R.id.menuInfo);
        assertEquals(details.getString(R.string.recitation_info),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backAndQuitReturnThePositionAndTheMainScreenFollows() {
        // Image 5 plus one step forward leaves position 5.
        open(5);
        details.findViewById(R.id.forwardButton).performClick();
        idle();
        // Back finishes the screen, releases the player and returns RESULT_OK with position 5.
        details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(details.isFinishing());
        assertEquals(State.END, player().getState());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        Intent result = shadowOf(details).getResultIntent();
        assertEquals(5, result.getIntExtra("position", -1));

        // Hands the result to the main screen. It must then select position 5 in its cover flow,
        // scroll the list so row 5 is first visible, highlight that row alone and show the sixth
        // name.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, result);
        idle();
        assertEquals(5, ((CoverFlow) main.findViewById(R.id.gallery)).getSelectedItemPosition());
        ListView list = main.findViewById(R.id.listTranscript);
        assertEquals(5, list.getFirstVisiblePosition());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertEquals(i == 5, ((Name) list.getAdapter().getItem(i)).isSelected());
        assertEquals("6 - As-Salaam", ((TextView) main.findViewById(R.id.numName)).getText().toString());

        open(9);
        // Quit from the menu also returns the current position, 8 for image 9.
        shadowOf(details).clickMenuItem(R.id.menuQuit);
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(8, shadowOf(details).getResultIntent().getIntExtra("position", -1));
    }
}
