/*
 * An Android service that plays one of three raw audio resources with a MediaPlayer. Clients drive
 * it by sending Messenger messages to the binder, and the notification drives it through started
 * intents. Clients register a reply Messenger. A Timer task then sends them the position every 500
 * ms and refreshes the foreground notification, and the service also tells them when a pass starts
 * or finishes. For a repeat loop, MSG_REPEAT must come before MSG_NEW_AUDIO, because each new
 * player seeks to repeatStartMilli. After that, each pass is ended by the timer or by completion
 * and replayed until repeatCount passes are done. The message handler, the timer task and the
 * completion listener all lock the service instance, and playback state lives in public static
 * fields.
 */
package com.selvario.allahnames.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.selvario.allahnames.Principale;
import com.selvario.allahnames.R;
import com.selvario.allahnames.pojo.Name;
import com.selvario.allahnames.utils.Toolbox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioService extends Service {
    // Message types sent from the client Handler
    public static final int MSG_REGISTER_CLIENT=-1;
    public static final int MSG_UNREGISTER_CLIENT=0;
    public static final int MSG_NEW_AUDIO=1;
    public static final int MSG_PLAY=2;
    public static final int MSG_PAUSE=3;
    public static final int MSG_STOP=4;
    public static final int MSG_REPEAT=5;

    // Message types exchanged between AudioService and its clients
    public static final int MSG_CURRENT_AUDIO_POS=6;
    /**
     * mediaPlayerComplete sends this with arg1 = 1 to every client; MSG_AUDIO_STARTED carries
     * zeros in both args.
     */
    public static final int MSG_AUDIO_FINISHED=7;
    public static final int MSG_AUDIO_STARTED=8;

    /**
     * These flags are static, so they can be read without a service instance. audioIsSet turns on
     * the timer's repeat-end check, and stopMediaPlayer sets both flags back to false.
     */
    public static boolean audioIsPaused = false;
    public static boolean audioIsSet = false;
    /**
     * MSG_REPEAT sets these. A repeatCount of -1 means no loop, and repeatCurrent counts finished
     * passes. stopMediaPlayer sets the two milli fields back to 0 and the two counters back to -1,
     * so a later plain MSG_NEW_AUDIO starts from 0.
     */
    public static int repeatStart, repeatStartMilli, repeatEnd, repeatEndMilli, repeatCount = -1, repeatCurrent = -1;

    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isRunning = false;

    public MediaPlayer mediaPlayer;

    // Margin in ms before repeatEndMilli at which a repeat loop ends
    private final int OFFSET = 500;
    /**
     * Index passed to MSG_NEW_AUDIO. It is kept even when it isn't 1 to 3, and it is reused on
     * each repeat pass and for looking up the notification name.
     */
    private int currentAudioIndex = 0;

    private static final String CHANNEL_ID = "media_playback_channel";

    private Bitmap bitmapIcon;

    private Timer mTimer;

    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());  // Handler that receives messages from the clients
    private List<Messenger> mClients = new ArrayList<>();           // Keeps track of all current registered clients.
    private List<Message> mMessages = new ArrayList<>();

    /**
     * The same id is used for startForeground and for both cancel calls in onStartCommand.
     */
    private int AUDIO_NOTIF_ID = 1010;
    
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("", "service onBind");
        return mMessenger.getBinder();
    }

    /**
     * showNotification calls this on every tick from Android O up; creating a channel with an id
     * that already exists doesn't add a second one.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Low importance keeps the notification silent while it refreshes twice a second.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Audio playback", importance);
        mChannel.setDescription("Playing audio in the background with Media controls");
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Makes a new player for audio 1 to 3; for example, 2 selects the raw resource "audio2", and
     * any other value keeps "audio1". It leaves the player paused at repeatStartMilli, so playback
     * needs startMediaPlayer or MSG_PLAY.
     */
    private void initMediaPlayer(int audioIndex) {

        Log.e("", "initializing media player");

        currentAudioIndex = audioIndex;
        String resName = "audio1";
        switch (audioIndex) {
            case 1:
                resName = "audio1";
                break;
            case 2:
                resName = "audio2";
                break;
            case 3:
                resName = "audio3";
                break;
        }

        // The raw resource is looked up by name at runtime, so the files must stay named audio1 to
        // audio3. A player that a new audio replaces is freed first, and stops playing.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer =
                MediaPlayer.create(this, this.getResources().getIdentifier(resName, "raw", this.getPackageName()));
        // This is 0 unless MSG_REPEAT set a start point, so an unrepeated audio plays from its
        // beginning.
        mediaPlayer.seekTo(repeatStartMilli);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The same lock as the messages and the position task: one pass is counted once.
                synchronized (AudioService.this) {
                    // fin d'audio on decide si repeat ou non
                    mediaPlayerComplete();
                    // Trace with repeatCount 3 and repeatCurrent 0: the counter goes 1, then 2,
                    // replaying each time, then reaches 3, which ends the loop. That makes three
                    // passes in all.
                    if (repeatCount > -1) {
                        repeatCurrent++;
                        if (repeatCurrent < repeatCount) {
                            initMediaPlayer(currentAudioIndex);
                            startMediaPlayer();
                        }
                        else {
                            stopMediaPlayer();
                        }
                    }
                    else { // aucune répète
                        stopMediaPlayer();
                    }
                }
            }
        });

        Log.e("", "repeatStart="+repeatStart + " repeatStartMilli="+repeatStartMilli);
        // From here on, ticks of the new timer may end the pass at repeatEndMilli.
        audioIsSet = true;
        audioIsPaused = false;

        // init de la tache pour update de l'audio en fonction de repeat
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        // Ticks immediately and then every 500 ms on the Timer thread. Each tick broadcasts the
        // position, refreshes the notification and checks for the repeat end. mediaPlayerComplete
        // cancels this timer, and each initMediaPlayer cancels the last one and makes a new one.
        mTimer.scheduleAtFixedRate(new AudioPosTask(), 0, 500L);

    }

    public static boolean isRunning()  {
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        isRunning = true;

        // Decoded once here; each notification then scales it again.
        bitmapIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Log.e("", "Service launched");
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        if (mTimer != null)
            mTimer.cancel();
        // The player goes with the service: it stops playing and is freed.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isRunning = false;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("", "service start command");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (intent != null) {
            String action = intent.getAction();
            if ("ACTION_PLAY".equals(action)) {
                // Toggle between pause and play
                if (!audioIsPaused) {
                    pauseMediaPlayer();
                }
                else {
                    startMediaPlayer();
                }
            }
            // A service has no activity task, so the activity needs FLAG_ACTIVITY_NEW_TASK to
            // start from here.
            if ("ACTION_NOTIF".equals(action)) {
                notificationManager.cancel(AUDIO_NOTIF_ID);
                Intent activityIntent = new Intent(this, Principale.class);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(activityIntent);
            }
            if ("ACTION_STOP".equals(action)) {
                stopMediaPlayer();
                // The player is already null at this point, so this only tells clients
                // MSG_AUDIO_FINISHED and leaves foreground.
                mediaPlayerComplete();
                notificationManager.cancel(AUDIO_NOTIF_ID);
            }
        }
        return START_STICKY;
    }

    /**
     * Ends one pass: it stops the timer, frees the player, notifies clients and drops foreground.
     * It leaves the repeat fields and audioIsSet as they are, so the caller decides whether to
     * start another pass or to reset everything with stopMediaPlayer.
     */
    private void mediaPlayerComplete() {
        if (mTimer != null)
            mTimer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Walking with an Iterator lets a dead client be removed during the loop without a
        // ConcurrentModificationException.
        for (Iterator<Messenger> it = mClients.iterator(); it.hasNext(); ) {
            Messenger m = it.next();
            try {
                m.send(Message.obtain(null, MSG_AUDIO_FINISHED, 1, 0));
            }
            catch (RemoteException e) {
                // Client is dead, remove it from the client list
                it.remove();
            }
        }

        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    /**
     * A second pause while already paused changes nothing.
     */
    private void pauseMediaPlayer() {
        if (mediaPlayer != null) {
            if (!audioIsPaused) {
                mediaPlayer.pause();
                audioIsPaused = true;
            }
        }
    }

    /**
     * Only stores values; the next initMediaPlayer seeks to the start, and timer ticks read the
     * end and count. Any missing key reads as 0. A repeatCount of 0 still turns looping on: the
     * first pass ends with repeatCurrent at 1, which is not below 0, so playback stops.
     */
    private void repeatAudio(Message msg) {
        Log.e("", "repeat audio");
        Bundle bundle = msg.getData();

        repeatStart = bundle.getInt("repeatStart", 0);
        repeatStartMilli = bundle.getInt("repeatStartMilli", 0);
        repeatEnd = bundle.getInt("repeatEnd", 0);
        repeatEndMilli = bundle.getInt("repeatEndMilli", 0);
        repeatCurrent = bundle.getInt("repeatCurrent", 0);
        repeatCount = bundle.getInt("repeatCount", 0);
    }

    private void sendAudioPos(Messenger replyTo) {
        // -1 tells the requester there is no player.
        int currentAudioPos = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : -1;
        try {
            replyTo.send(Message.obtain(null, MSG_CURRENT_AUDIO_POS, currentAudioPos, 0));
        } catch (RemoteException e) {
            Log.e("", "AudioService, sendAudioPos error");
        }
    }

    /**
     * The notification is refreshed inside the client loop. So with no registered client it is
     * neither shown nor updated, and with two clients it is rebuilt twice per tick.
     */
    private void sendAudioPosition() {
        for (Iterator<Messenger> it = mClients.iterator(); it.hasNext(); ) {
            Messenger m = it.next();
            try {
                int currentAudioPos;
                if (mediaPlayer != null) {
                    currentAudioPos = mediaPlayer.getCurrentPosition();
                    m.send(Message.obtain(null, MSG_CURRENT_AUDIO_POS, currentAudioPos, 0));
                    // Only update the notification when notifications are permitted
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                        // Toolbox maps the current audio and position to the Name that the
                        // notification shows.
                        showNotification(Toolbox.getNameFromAudioPos(this, currentAudioIndex, currentAudioPos));
                    }
                }
            } catch (RemoteException e) {
                // Client is dead, remove it from the client list
                it.remove();
            }
        }
    }

    private void sendAudioStarted() {
        for (Iterator<Messenger> it = mClients.iterator(); it.hasNext(); ) {
            Messenger m = it.next();
            try {
                if (mediaPlayer != null)
                    m.send(Message.obtain(null, MSG_AUDIO_STARTED, 0, 0));
            } catch (RemoteException e) {
                // Client is dead, remove it from the client list
                it.remove();
            }
        }
    }

    /**
     * Builds the notification with its content, play/pause and stop actions. Calling
     * startForeground again with the same id replaces the notification in place.
     */
    private void showNotification(Name name) {
        Intent notificationIntent = new Intent(this, Principale.class);
        notificationIntent.setAction("ACTION_NOTIF");

        PendingIntent pendingIntent;
        // From Android S, every PendingIntent must declare its mutability, so older versions pass
        // 0 instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }

        Intent playIntent = new Intent(this, AudioService.class);
        playIntent.setAction("ACTION_PLAY");
        PendingIntent playPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            playPendingIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);
        }

        Intent stopIntent = new Intent(this, AudioService.class);
        stopIntent.setAction("ACTION_STOP");
        PendingIntent stopPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);
        }

        // The action shows the opposite of the current state: pause while playing, play while
        // paused.
        int audioPlayIcon = android.R.drawable.ic_media_play;
        if (!audioIsPaused)
            audioPlayIcon = android.R.drawable.ic_media_pause;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(getString(R.string.app_name))
                        .setTicker(name.getNum()+"-"+name.getTranscriptionName())
                        .setContentText(name.getNum()+" "+name.getTranscriptionName())
                        .setSmallIcon(android.R.drawable.ic_media_play)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .addAction(audioPlayIcon, "Play/Pause", playPendingIntent)
                        .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", stopPendingIntent);
        Bitmap editedBitmap = null;
        if (bitmapIcon != null) {
            // Scaled to 128×128 pixels without filtering before being set as the large icon.
            editedBitmap = Bitmap.createScaledBitmap(bitmapIcon, 128, 128, false);
            if (editedBitmap != null)
                builder.setLargeIcon(editedBitmap);
        }
        Notification notification = builder.build();

        startForeground(AUDIO_NOTIF_ID, notification);
    }

    /**
     * Without a player this does nothing, so a MSG_PLAY before MSG_NEW_AUDIO is ignored.
     */
    private void startMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            sendAudioStarted();
            audioIsPaused = false;
        }
    }

    /**
     * A full reset: it clears the flags and the repeat fields, stops the timer and frees the
     * player. Unlike mediaPlayerComplete, it doesn't send MSG_AUDIO_FINISHED.
     */
    private void stopMediaPlayer() {
        Log.e("", "stop media player");
        audioIsSet = false;
        audioIsPaused = false;
        repeatEndMilli = 0;
        repeatStartMilli = 0;
        repeatCurrent = -1;
        repeatCount = -1;
        if (mTimer != null) {
            mTimer.cancel();
            Log.e("", "mTimer canceled");
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        Log.e("", "Audio service finished all audio");

        stopForeground(true);
    }

    private class IncomingMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {   // Called each time a msg is sent to this Handler
            // Messages come on the main thread and the position task on the Timer thread: both
            // hold the service's lock, so that neither sees the player, the repeat counters or the
            // clients half changed.
            synchronized (AudioService.this) {
                switch (msg.what) {
                    case MSG_REGISTER_CLIENT:
                        // Registering the same Messenger twice adds it twice, so that client gets
                        // every message twice.
                        mClients.add(msg.replyTo);
                        break;
                    case MSG_UNREGISTER_CLIENT:
                        mClients.remove(msg.replyTo);
                        break;
                    case MSG_NEW_AUDIO:
                        // arg1 carries the audio index, from 1 to 3.
                        initMediaPlayer(msg.arg1);
                        break;
                    case MSG_PLAY:
                        startMediaPlayer();
                        break;
                    case MSG_PAUSE:
                        pauseMediaPlayer();
                        break;
                    case MSG_STOP:
                        stopMediaPlayer();
                        break;
                    case MSG_REPEAT:
                        repeatAudio(msg);
                        break;
                    case MSG_CURRENT_AUDIO_POS:
                        // Only the requesting client gets the answer.
                        sendAudioPos(msg.replyTo);
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    private class AudioPosTask extends TimerTask {
        @Override
        public void run() {
            synchronized (AudioService.this) {
                try {
                    sendAudioPosition();

                    // Example: with repeatEndMilli at 10000, the pass ends once the position
                    // reaches 9500 ms.
                    if (audioIsSet && repeatCount > -1 && mediaPlayer.getCurrentPosition() >= repeatEndMilli - OFFSET) {
                        mediaPlayerComplete();

                        if (repeatCount > -1) {
                            repeatCurrent++;
                            if (repeatCurrent < repeatCount) {
                                initMediaPlayer(currentAudioIndex);
                                startMediaPlayer();
                            }
                            else {
                                stopMediaPlayer();
                            }
                        }
                    }
                }
                catch (Throwable t) {
                    Log.e("TimerTick", "Timer Tick Failed.", t);
                }
            }
        }
    }
}
