/*
 * Shows the 99 names in two linked views, an image cover flow and a text list, kept on one shared
 * index, lastPosition, with the current name's number and meaning shown above them. Names and
 * image ids are read by reflection from numbered resources, and the names are rebuilt in the
 * chosen language whenever the "lang" preference changes. One bundled audio track plays through a
 * MediaPlayer. While it plays, a background thread wakes every 500 ms and posts to the UI thread a
 * step that turns the playback position into a name index and moves the gallery there, whose
 * selection listener then updates the texts and the list. A wake lock keeps the screen on from
 * onResume to onPause, and a notification is posted when audio keeps playing in the background.
 */
package com.selvario.allahnames;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvario.allahnames.adapters.ImageAdapter;
import com.selvario.allahnames.adapters.NamesList;
import com.selvario.allahnames.utils.Name;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Registered in onCreate as a listener on the default shared preferences, so changes made in the
 * Preferences screen reach onSharedPreferenceChanged while this activity lives.
 */
public class Principale extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListView lv;
	private TextView numName;
	private CoverFlow gallery;
	/**
	 * Index of the current name. It is written by gallery selection, list clicks, the detail
	 * screen's result and the timer step, and setLanguage reads it to reselect after rebuilding
	 * the list.
	 */
	private int lastPosition;
	private NamesList lvAdapter;
	private ImageAdapter imgAdapter;
	/**
	 * Up to 99 names read from resources plus one blank entry at the end. When every lookup
	 * succeeds it has 100 items with the blank at index 99, which is why handlers check position <
	 * 99.
	 */
	private ArrayList<Name> names;
	private TextView signification;
	/**
	 * Set by a list scroll; once true, gallery selections also move the list.
	 */
	private boolean lvScrolled;
	/**
	 * Drawable ids for image1 to image99 in order; an entry stays 0 if its field can't be read.
	 */
	private int[] mImageIds = new int[99];
	private boolean isAudioBackground;
	private boolean isVibrate;
	private SharedPreferences pref;
	private Menu menu;
	/**
	 * Tells setLanguage whether there is a menu to re-inflate; onCreate calls setLanguage before
	 * the options menu has been created.
	 */
	private boolean isMenuLoaded = false;
	private TextView banner;
	private MediaPlayer mp;
	private ImageView playButton, stopButton, repeatButton;
	/**
	 * Timer thread from the latest runTimer call; pausing, stopping, onPause and the final timer
	 * step interrupt it.
	 */
	private Thread thread;
	private PowerManager.WakeLock wl;
	/**
	 * Read by the timer step when playback passes its last bound, to restart the track.
	 */
	private boolean repeatActivated = false;
	/**
	 * Created with the activity on the UI thread, so runnables posted here from the timer thread
	 * run where views may be touched.
	 */
	final Handler uiThreadCallback = new Handler();
	/**
	 * Shared by createNotify and cancelNotify, so a notification posted on pause is removed by the
	 * same id on resume.
	 */
	public static final int ID_NOTIFICATION = 23041982;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Empêche la mise en veille automatique de l'écran
		wl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
		
		// Préparation du média player
		initAudioInfos();

		// Chargement des Ids des images
		peupleImageIds();

		// Eléments graphiques
		numName = (TextView) findViewById(R.id.numName);
		gallery = (CoverFlow) findViewById(R.id.gallery);
		lv = (ListView) findViewById(R.id.listTranscript);
		signification = (TextView) findViewById(R.id.idSignification);
		banner = (TextView) findViewById(R.id.banner);
		playButton = (ImageView) findViewById(R.id.playButton);
		stopButton = (ImageView) findViewById(R.id.stopButton);
		repeatButton = (ImageView) findViewById(R.id.repeatButton);

		// Préparation du contenu
		peupleNames();

		// Préparation des éléments de liste et des images
		lvAdapter = new NamesList(this, names);
		imgAdapter = new ImageAdapter(this, mImageIds, false);

		// Association des éléments de listes et des images avec les adapters
		gallery.setAdapter(imgAdapter);

		// Paramètres d'affichage du cover flow
		gallery.setSpacing(-40);
		gallery.setAnimationDuration(1200);

		// Association avec le composant list view
		lv.setAdapter(lvAdapter);

		// Paramètres d'affichage de la list view
		lv.setDividerHeight(5);
		lv.setHapticFeedbackEnabled(true);
		lv.setHorizontalFadingEdgeEnabled(true);
		lv.setFastScrollEnabled(true);

		// Starts on index 0: numName shows "0" until the first gallery selection replaces it with
		// "number - transcript", and the first name is flagged as selected.
		numName.setText("0");
		lastPosition = 0;
		names.get(lastPosition).setSelected(true);
		signification.setText(names.get(lastPosition).getSignification());

		lvScrolled = false;

		/* **********************************
		 * ********* LISTENERS **************
		 * **********************************/
		/** Listener sur le cover flow **/
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only one name carries the selected flag, so every other one is cleared before
				// the new one is set: lastPosition may already have moved to the new position.
				for (Name other : names)
					other.setSelected(false);
				// Example: selecting position 4 shows "5 - " followed by that name's transcript,
				// since peupleNames numbers names from 1.
				Name name = names.get(position);
				numName.setText(name.getNum() + " - " + name.getTranscript());
				name.setSelected(true);
				// Redraws the list rows so the changed selected flags show.
				lvAdapter.notifyDataSetChanged();
				// The list follows the gallery only after a list scroll has set lvScrolled; before
				// that, only the texts change.
				if (lvScrolled)
					lv.setSelection(position);
				else
					lvScrolled = false;
				signification.setText("\n\n"
						+ names.get(position).getSignification() + "\n\n");
				lastPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		/** Listener sur la list view **/
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// getSelectedItemPosition gives -1 when the list has no selected row, as in touch
				// mode, so the gallery is then kept on lastPosition instead.
				int itemSelected = lv.getSelectedItemPosition();
				// Positions of 99 and above belong to the blank trailing entry; mImageIds holds
				// only 99 ids.
				if (itemSelected < 99) {
					lvScrolled = true;
					if (itemSelected >= 0)
						gallery.setSelection(itemSelected);
					else
						gallery.setSelection(lastPosition);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Same bound as the scroll listener. Example: clicking row 0 sets numName to "1",
				// the first name's number, which the gallery's selection listener replaces with
				// the full text when the position changes.
				if (position < 99) {
					lastPosition = position;
					numName.setText(String.valueOf(position + 1));
					gallery.setSelection(position);
				}
			}

		});

		/** Listener sur le cover flow **/
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The vibration preference is read again on each tap because
				// onSharedPreferenceChanged doesn't update the field, so a change in Preferences
				// applies at once; the value is also passed on to MoreInformation.
				isVibrate = PreferenceManager.getDefaultSharedPreferences(
						Principale.this).getBoolean("vibration", true);
				Log.e("", "isVibrate = " + isVibrate);
				if (isVibrate) {
					Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v1.vibrate(50);
				}
				// Appel à l'activité donnant les renseignements
				// supplémentaires sur l'Allah name
				Intent i = new Intent(Principale.this, MoreInformation.class);
				i.putExtra("names", names);
				i.putExtra("position", position);
				i.putExtra("isVibrate", isVibrate);
				// Request code 0; onActivityResult takes the "position" the detail screen returns
				// and moves both views there.
				startActivityForResult(i, 0);
			}
		});

		/** Listener sur les boutons de musique **/
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (mp != null) {
					// A playing track is paused, its wake lock hold released and its timer thread
					// interrupted. That thread then leaves its loop at the next isPlaying check.
					// Otherwise playback resumes where it paused, with a new timer thread.
					if (mp.isPlaying()) {
						playButton.setImageResource(R.drawable.start);
						wl.release();
						mp.pause();
						thread.interrupt();
					} else {
						playButton.setImageResource(R.drawable.pause);
						// Adds a second hold to the wake lock beside onResume's; the play branch
						// releases it and onPause releases every hold.
						wl.acquire();
						mp.start();
						runTimer();
					}
				}
			}
		});

		stopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Only a playing track is reset; a paused one keeps its position. initAudioInfos
				// stops and releases the player and builds a fresh one at the start, so the next
				// play press begins with the first name.
				if (mp != null && mp.isPlaying()) {
					playButton.setImageResource(R.drawable.start);
					wl.release();
					thread.interrupt();
					initAudioInfos();
				}
			}
		});

		repeatButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (repeatActivated) {
					repeatActivated = false;
					repeatButton.setImageResource(R.drawable.repeatunactivated);
					Toast.makeText(Principale.this, "Repeat off", Toast.LENGTH_SHORT).show();
				} else {
					repeatActivated = true;
					repeatButton.setImageResource(R.drawable.repeatactivated);
					Toast.makeText(Principale.this, "Repeat on", Toast.LENGTH_SHORT).show();
				}
			}
		});

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref.registerOnSharedPreferenceChangeListener(this);

		// Définition de la langue
		String local = getResources().getConfiguration().locale.getLanguage();
		// A device language outside the six listed falls back to "en", and a saved "lang"
		// preference wins over either. Example: a device set to "pt" with no saved choice gets
		// English.
		if (!local.equals("en") && !local.equals("fr") && !local.equals("tr")
				&& !local.equals("es") && !local.equals("it")&& !local.equals("de"))
			local = "en";
		SharedPreferences mgr = PreferenceManager.getDefaultSharedPreferences(this);
		String lang = mgr.getString("lang", local);
		// setLanguage rebuilds names and the list adapter, replacing those built above, and reads
		// lastPosition, which must already be set.
		setLanguage(lang);
		
		// Définition de la vibration
		isVibrate = mgr.getBoolean("vibration",true);

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves the current position unchanged.
		if (resultCode == RESULT_OK) {
			lastPosition = data.getExtras().getInt("position");
			lv.setSelection(lastPosition);
			lv.refreshDrawableState();
			lv.invalidate();
			gallery.setSelection(lastPosition);
			gallery.invalidate();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The preference is read on each pause, so a change in Preferences applies the next time
		// the activity leaves the screen.
		isAudioBackground = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("audiobackground",false);
		
		// Without background audio, playback and its timer stop here. With it, they go on, and a
		// notification is posted only if the track is playing; tapping it reopens this activity.
		if(!isAudioBackground)  {
			// Only a playing player is paused: pausing one that is merely prepared or stopped puts
			// it in its error state, and later play presses fail.
			if(mp.isPlaying())
				mp.pause();
			if(thread!=null)
				thread.interrupt();
			playButton.setImageResource(R.drawable.start);
		}
		else
			if(mp.isPlaying())
				createNotify();
		// The lock counts its holds: onResume's and the play button's are both released, and only
		// while held, since releasing an unheld reference-counted wake lock throws.
		while(wl.isHeld())
			wl.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the release loop in onPause, so the screen stays on only while this activity
		// is in front.
		wl.acquire();
		// Clears any notification posted when the activity last paused with audio in the
		// background.
		cancelNotify();
	}
		
	private void createNotify() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon)
				.setTicker("Playback in background...").setWhen(System.currentTimeMillis());
		// Reuses the intent that launched this activity; request code 0 with FLAG_UPDATE_CURRENT
		// keeps one pending intent, updated in place on each pause.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, this
				.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		String titreNotification = "Asma' al-Husna";
		String texteNotification = "99 names of Allah";
		notification.setContentTitle(titreNotification)
				.setContentText(texteNotification).setContentIntent(pendingIntent);
		// Posting again under the same id replaces the earlier notification instead of adding
		// another.
		notificationManager.notify(ID_NOTIFICATION, notification.build());
	}
	
	private void cancelNotify() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(ID_NOTIFICATION);
	}

	private void peupleImageIds() {
		Class c = null;
		// getRSubClass returns null when the nested class isn't found, which leaves every id 0.
		if ((c = getRSubClass("com.selvario.allahnames.R$drawable")) != null) {
			for (int i = 0; i < 99; i++)
				try {
					// The fields are static, so the object passed to getInt is ignored; a missing
					// imageN field is logged and its slot left 0. Example: i = 0 reads field
					// image1 into slot 0.
					mImageIds[i] = c.getField("image" + (i + 1)).getInt(new Object());
				} catch (Exception e) {
					e.printStackTrace();
				}
		} else
			return;
	}

	private void peupleNames() {
		// Builds a new list rather than clearing the old one, so an adapter built earlier keeps
		// the previous list until it is replaced, as setLanguage does.
		names = new ArrayList<Name>(99);
		Class c = null;
		if ((c = getRSubClass("com.selvario.allahnames.R$string")) != null) {
			// Names are numbered i + 1, so list index and number agree while every lookup
			// succeeds. If any of the four strings fails, that whole name is skipped, and later
			// names and the blank entry move down one index.
			for (int i = 0; i < 99; i++)
				try {
					String transcript = getResources().getString(
							c.getField("transcript_" + (i + 1)).getInt(new Object()));
					String signifiance = getResources().getString(
							c.getField("translation_" + (i + 1)).getInt(new Object()));
					String explanation = getResources().getString(
							c.getField("explanation_" + (i + 1)).getInt(new Object()));
					String reference = getResources().getString(
							c.getField("reference_" + (i + 1)).getInt(new Object()));
					names.add(new Name(i + 1, transcript, signifiance, explanation,
							reference));
				} catch (Exception e) {
					Log.e("", e.toString());
				}
		}
		// Trailing blank entry numbered 0. It is added even when the string class isn't found, so
		// the list is never empty and names.get(0) always works.
		names.add(new Name(0, "\n\n", " ", " ", " "));
	}

	/*
	 * return Class (sub class of R) called subclass
	 */
	private Class getRSubClass(String subclass) {
		Class r = null;
		Class c = null;
		Class[] classes = null;
		try {
			// Loads R by name and scans its public nested classes for one whose name matches, such
			// as "com.selvario.allahnames.R$string"; "$" is how Class.getName writes a nested
			// class.
			c = Class.forName("com.selvario.allahnames.R");
			classes = c.getClasses();
		} catch (ClassNotFoundException e1) {
			Log.e("", e1.toString());
		}
		for (int i = 0; i < classes.length; i++)
			if (classes[i].getName().equals(subclass)) {
				r = classes[i];
				break;
			}
		// Null when no nested class matches.
		return r;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Kept so setLanguage can clear it and re-inflate it with resources in the new locale.
		this.menu = menu;
		new MenuInflater(this).inflate(R.menu.menu_principal, menu);
		isMenuLoaded = true;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for the four handled items; false otherwise, so the framework treats the item as
		// not handled here.
		boolean b = true;
		switch (item.getItemId()) {
		case R.id.menuInfo:
			AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
			infoDialog.setMessage(getResources().getString(R.string.hadith));
			infoDialog.setPositiveButton("Ok", null);
			infoDialog.show();
			break;
		case R.id.menuPref:
			Intent prefs = new Intent(this, Preferences.class);
			startActivity(prefs);
			break;
		case R.id.menuMail:
			AlertDialog.Builder mailDialog = new AlertDialog.Builder(this);

			mailDialog.setTitle(getResources()
					.getString(R.string.contact_title));
			mailDialog.setMessage(getResources().getString(
					R.string.contact_text));
			mailDialog.setPositiveButton(getResources().getString(
					R.string.send), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Hands a plain-text message with a preset address and subject to a chooser,
					// so the user picks the mail app; a failure to start it is only logged.
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { "feedback@mail.example" });
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							"***Asma' Al-Husna***");
					try {
						startActivity(Intent.createChooser(emailIntent,
								"Sending email…"));
					} catch (Exception ex) {
						Log.e("Asma' AL-Husna", "Error sending mail");
						ex.printStackTrace();
					}
				}
			});
			mailDialog.setNegativeButton(getResources().getString(
					R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			mailDialog.show();
			break;
		case R.id.menuDonate:
			// Opens a store search for the donate package through whichever app handles the market
			// scheme.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.selvario.allahnames.donate"));
			startActivity(browserIntent);
			break;
		default:
			b = false;
			break;
		}
		return b;
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the language key is handled here; other preferences are read where they are used.
		// The default "en" applies if the key has been removed.
		if (key.equals("lang")) {
			String lang = sharedPreferences.getString(key, "en");
			setLanguage(lang);
		}
	}

	private void setLanguage(String lang) {
		// Setting both the default locale and the resource configuration makes later getString
		// calls, including those in peupleNames and for the banner, return the chosen language.
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
		// The fresh list's entry at lastPosition is flagged and its texts shown again; here
		// numName gets only the transcript, without the number the gallery listener adds.
		peupleNames();
		lvAdapter = new NamesList(this, names);
		// The gallery keeps its adapter, since its image ids don't change with language.
		lv.setAdapter(lvAdapter);
		lv.invalidate();
		names.get(lastPosition).setSelected(true);
		numName.setText(names.get(lastPosition).getTranscript());
		signification.setText(names.get(lastPosition).getSignification());
		
		banner.setText(getResources().getString(R.string.banner_text));
		// Before onCreateOptionsMenu has run, menu is null, so it is re-inflated only once loaded;
		// a menu created later inflates in the current locale anyway.
		if (isMenuLoaded) {
			menu.clear();
			getMenuInflater().inflate(R.menu.menu_principal, menu);
		}
	}
	
	/**
	 * Creates a player for R.raw.asma. An existing player, playing or not, is stopped and
	 * released. Exceptions from prepare() are logged and setup continues. It holds the lock that
	 * the timer thread takes to read the player, so that thread never reads a released one.
	 */
	private synchronized void initAudioInfos() {
		if(mp!=null) {
			mp.stop();
			mp.release();
		}
		mp = MediaPlayer.create(Principale.this,R.raw.asma);
		// With looping off, the completion listener fires once at the end of the track.
		mp.setLooping(false);
		try {
			mp.prepare();
		} catch (IllegalStateException e) {
			Log.e("","mp.prepare error");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// At the natural end, the player is replaced by a fresh one at the start and the icon
		// shows play; the timer thread then finds isPlaying false and stops.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				initAudioInfos();
				playButton.setImageResource(R.drawable.start);
			}

		});
	}

	/**
	 * Called by the play button each time playback starts or resumes, and again through it when
	 * repeat restarts the track.
	 */
	public void runTimer() {
		final Runnable runInUIThread = new Runnable() {
			public void run() {
				// The upper bounds, in milliseconds of playback, are checked in rising order, so
				// the first bound above the current position picks the index. Example: at 4500 ms
				// the first test fails and the second, < 5000, gives index 1; at 13000 ms the
				// result is index 7.
				if (mp.getCurrentPosition() < 4000)
					lastPosition = 0;
				else if (mp.getCurrentPosition() < 5000)
					lastPosition = 1;
				else if (mp.getCurrentPosition() < 7000)
					lastPosition = 2;
				else if (mp.getCurrentPosition() < 8000)
					lastPosition = 3;
				else if (mp.getCurrentPosition() < 9000)
					lastPosition = 4;
				else if (mp.getCurrentPosition() < 11000)
					lastPosition = 5;
				else if (mp.getCurrentPosition() < 12000)
					lastPosition = 6;
				else if (mp.getCurrentPosition() < 13500)
					lastPosition = 7;
				else if (mp.getCurrentPosition() < 14500)
					lastPosition = 8;
				else if (mp.getCurrentPosition() < 16500)
					lastPosition = 9;
				else if (mp.getCurrentPosition() < 18500)
					lastPosition = 10;
				else if (mp.getCurrentPosition() < 20000)
					lastPosition = 11;
				else if (mp.getCurrentPosition() < 21500)
					lastPosition = 12;
				else if (mp.getCurrentPosition() < 22800)
					lastPosition = 13;
				else if (mp.getCurrentPosition() < 24500)
					lastPosition = 14;
				else if (mp.getCurrentPosition() < 26000)
					lastPosition = 15;
				else if (mp.getCurrentPosition() < 27000)
					lastPosition = 16;
				else if (mp.getCurrentPosition() < 29000)
					lastPosition = 17;
				else if (mp.getCurrentPosition() < 30000)
					lastPosition = 18;
				else if (mp.getCurrentPosition() < 31700)
					lastPosition = 19;
				else if (mp.getCurrentPosition() < 33000)
					lastPosition = 20;
				else if (mp.getCurrentPosition() < 34500)
					lastPosition = 21;
				else if (mp.getCurrentPosition() < 36000)
					lastPosition = 22;
				else if (mp.getCurrentPosition() < 37700)
					lastPosition = 23;
				else if (mp.getCurrentPosition() < 39000)
					lastPosition = 24;
				else if (mp.getCurrentPosition() < 39700)
					lastPosition = 25;
				else if (mp.getCurrentPosition() < 41000)
					lastPosition = 26;
				else if (mp.getCurrentPosition() < 42300)
					lastPosition = 27;
				else if (mp.getCurrentPosition() < 43000)
					lastPosition = 28;
				else if (mp.getCurrentPosition() < 44500)
					lastPosition = 29;
				else if (mp.getCurrentPosition() < 45700)
					lastPosition = 30;
				else if (mp.getCurrentPosition() < 47000)
					lastPosition = 31;
				else if (mp.getCurrentPosition() < 48300)
					lastPosition = 32;
				else if (mp.getCurrentPosition() < 49700)
					lastPosition = 33;
				else if (mp.getCurrentPosition() < 51000)
					lastPosition = 34;
				else if (mp.getCurrentPosition() < 52000)
					lastPosition = 35;
				else if (mp.getCurrentPosition() < 53500)
					lastPosition = 36;
				else if (mp.getCurrentPosition() < 54700)
					lastPosition = 37;
				else if (mp.getCurrentPosition() < 56000)
					lastPosition = 38;
				else if (mp.getCurrentPosition() < 57000)
					lastPosition = 39;
				else if (mp.getCurrentPosition() < 58100)
					lastPosition = 40;
				else if (mp.getCurrentPosition() < 59500)
					lastPosition = 41;
				else if (mp.getCurrentPosition() < 60000)
					lastPosition = 42;
				else if (mp.getCurrentPosition() < 62000)
					lastPosition = 43;
				else if (mp.getCurrentPosition() < 63000)
					lastPosition = 44;
				else if (mp.getCurrentPosition() < 65300)
					lastPosition = 45;
				else if (mp.getCurrentPosition() < 66500)
					lastPosition = 46;
				else if (mp.getCurrentPosition() < 67700)
					lastPosition = 47;
				else if (mp.getCurrentPosition() < 69000)
					lastPosition = 48;
				else if (mp.getCurrentPosition() < 71000)
					lastPosition = 49;
				else if (mp.getCurrentPosition() < 72000)
					lastPosition = 50;
				else if (mp.getCurrentPosition() < 73000)
					lastPosition = 51;
				else if (mp.getCurrentPosition() < 75000)
					lastPosition = 52;
				else if (mp.getCurrentPosition() < 76000)
					lastPosition = 53;
				else if (mp.getCurrentPosition() < 78000)
					lastPosition = 54;
				else if (mp.getCurrentPosition() < 79000)
					lastPosition = 55;
				else if (mp.getCurrentPosition() < 81000)
					lastPosition = 56;
				else if (mp.getCurrentPosition() < 82000)
					lastPosition = 57;
				else if (mp.getCurrentPosition() < 83000)
					lastPosition = 58;
				else if (mp.getCurrentPosition() < 84000)
					lastPosition = 59;
				else if (mp.getCurrentPosition() < 85000)
					lastPosition = 60;
				else if (mp.getCurrentPosition() < 86500)
					lastPosition = 61;
				else if (mp.getCurrentPosition() < 87300)
					lastPosition = 62;
				else if (mp.getCurrentPosition() < 89000)
					lastPosition = 63;
				else if (mp.getCurrentPosition() < 90000)
					lastPosition = 64;
				else if (mp.getCurrentPosition() < 92000)
					lastPosition = 65;
				else if (mp.getCurrentPosition() < 93500)
					lastPosition = 66;
				else if (mp.getCurrentPosition() < 94500)
					lastPosition = 67;
				else if (mp.getCurrentPosition() < 96000)
					lastPosition = 68;
				else if (mp.getCurrentPosition() < 97000)
					lastPosition = 69;
				else if (mp.getCurrentPosition() < 98500)
					lastPosition = 70;
				else if (mp.getCurrentPosition() < 100000)
					lastPosition = 71;
				else if (mp.getCurrentPosition() < 101000)
					lastPosition = 72;
				else if (mp.getCurrentPosition() < 103000)
					lastPosition = 73;
				else if (mp.getCurrentPosition() < 104500)
					lastPosition = 74;
				else if (mp.getCurrentPosition() < 106000)
					lastPosition = 75;
				else if (mp.getCurrentPosition() < 107000)
					lastPosition = 76;
				else if (mp.getCurrentPosition() < 109000)
					lastPosition = 77;
				else if (mp.getCurrentPosition() < 110000)
					lastPosition = 78;
				else if (mp.getCurrentPosition() < 111000)
					lastPosition = 79;
				else if (mp.getCurrentPosition() < 113000)
					lastPosition = 80;
				else if (mp.getCurrentPosition() < 114000)
					lastPosition = 81;
				else if (mp.getCurrentPosition() < 115000)
					lastPosition = 82;
				else if (mp.getCurrentPosition() < 117000)
					lastPosition = 83;
				else if (mp.getCurrentPosition() < 121000)
					lastPosition = 84;
				else if (mp.getCurrentPosition() < 122000)
					lastPosition = 85;
				else if (mp.getCurrentPosition() < 124000)
					lastPosition = 86;
				else if (mp.getCurrentPosition() < 125000)
					lastPosition = 87;
				else if (mp.getCurrentPosition() < 126000)
					lastPosition = 88;
				else if (mp.getCurrentPosition() < 128000)
					lastPosition = 89;
				else if (mp.getCurrentPosition() < 130000)
					lastPosition = 90;
				else if (mp.getCurrentPosition() < 131500)
					lastPosition = 91;
				else if (mp.getCurrentPosition() < 132500)
					lastPosition = 92;
				else if (mp.getCurrentPosition() < 134000)
					lastPosition = 93;
				else if (mp.getCurrentPosition() < 135000)
					lastPosition = 94;
				else if (mp.getCurrentPosition() < 137000)
					lastPosition = 95;
				else if (mp.getCurrentPosition() < 138500)
					lastPosition = 96;
				else if (mp.getCurrentPosition() < 140000)
					lastPosition = 97;
				else {
					// At 140000 ms or later the last index, 98, is chosen and the timer thread
					// interrupted.
					lastPosition = 98;
					thread.interrupt();
					if(repeatActivated) {
						// With repeat on, stop runs first, so the playing track is released and a
						// fresh one made; play then finds it not playing and starts it with a new
						// timer thread. In the reverse order, play would pause the running track
						// instead.
						stopButton.performClick();
						playButton.performClick();
					}
				}
				// Moving the gallery triggers its selection listener, which updates the texts and
				// list as for a user selection.
				gallery.setSelection(lastPosition);
			}
		};

		thread = new Thread() {
			public void run() {
				// The loop sleeps before its first check, so one step is posted even if playback
				// stops at once. An interrupt during sleep skips that post, and the loop then
				// leaves once isPlaying reads false.
				do {
					try {
						sleep(500); // wait some time
						uiThreadCallback.post(runInUIThread); // executed in the main UI thread
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (isPlaying());
			}
		};
		thread.start();
	}

	/**
	 * Read by the timer thread under the lock of initAudioInfos, which releases and replaces the
	 * player on the UI thread.
	 */
	private synchronized boolean isPlaying() {
		return mp.isPlaying();
	}

}
