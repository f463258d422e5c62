package com.selvario.allahnames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvario.allahnames.adapters.ImageAdapter;
import com.selvario.allahnames.utils.Name;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Activité chargée d'afficher les informations sur un prénom d'Allah
 */
public class MoreInformation extends Activity {

    /** nombre de noms */
    private final int    NAMES_NUMBER = 99;
    /** layout du coverflow */
    private CoverFlow    coverFlow;
    /** TableaU des id d'image */
    private int[]        mImageIds    = new int[NAMES_NUMBER];
    /** image affichée sur le coverFlow */
    private ImageView    imgName;
    /** Adapter pour l'image */
    private ImageAdapter imgAdapter;
    /** position courante sur le cover Flow */
    private int          currentPos;
    /** MediaPlayer d'audio */
    private MediaPlayer  mp;
    /** Bouton play */
    private ImageView    playButton;
    /** Bouton pour avancer au prochain prénom */
    private ImageView    forwardButton;
    /** Bouton pour reculer au prénom d'avant */
    private ImageView    backwardButton;
    /** Les différents TextView */
    private TextView     txtTranscription, txtTranslation, txtExplanation, txtReference;
    /** Texte contenant le titre du nom */
    private TextView     titleNumName;
    /** Bool si on doit cliquer automatiquement sur le bouton playButton */
    private boolean      wardButton   = false;
    /** Nom actuellement affiché */
    private Name         name;
    /** liste de tous les prénoms */
    private ArrayList<Name> names;

    /** Coche pour faire vibrer le téléphone en changeant de prénom */
    private boolean      isVibrate    = true;

    /**
     * Reads the list, position and vibration flag from the extras, then wires the cover flow and
     * buttons. The extras must hold a "names" list with more than "position" entries, since
     * setName() indexes it directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.moreinformation);

	Bundle extras = getIntent().getExtras();

	names = (ArrayList<Name>) extras.getSerializable("names");
	currentPos = extras.getInt("position");
	isVibrate = extras.getBoolean("isVibrate");

	// Vues
	coverFlow = (CoverFlow) findViewById(R.id.imgName);
	txtTranscription = (TextView) findViewById(R.id.txtTranscription);
	txtTranslation = (TextView) findViewById(R.id.txtTranslation);
	txtExplanation = (TextView) findViewById(R.id.txtExplanation);
	txtReference = (TextView) findViewById(R.id.txtReference);
	titleNumName = (TextView) findViewById(R.id.titleNumName);

	playButton = (ImageView) findViewById(R.id.playButton);
	forwardButton = (ImageView) findViewById(R.id.forwardButton);
	backwardButton = (ImageView) findViewById(R.id.backwardButton);

	// Audio
	initAudioInfos();
	// Must run after the TextViews are looked up, because it writes into them for the starting
	// position.
	setName();

	// Coverflow
	peupleImageIds();
	imgAdapter = new ImageAdapter(this, mImageIds, true);
	coverFlow.setAdapter(imgAdapter);
	// Selecting here can fire onItemSelected, which reloads the name and audio for this position.
	coverFlow.setSelection(currentPos, true);
	coverFlow.setSpacing(-40);
	coverFlow.setAnimationDuration(1200);
	coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    // Every selection change, by button or by swipe, reloads the texts and a fresh player for
	    // the new position.
	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		currentPos = position;
		setName();
		initAudioInfos();

		// Only forward and backward set this flag, so only they start playback automatically. It
		// is cleared before the click, so a later swipe does not auto-play.
		if (wardButton) {
		    wardButton = false;
		    playButton.performClick();
		}
	    }

	    public void onNothingSelected(AdapterView<?> parent) {
	    }
	});

	// CLICKS
	// Click sur le bouton play
	playButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (mp != null) {
		    if (mp.isPlaying()) {
			playButton.setImageResource(R.drawable.start);
			mp.pause();
		    } else {
			playButton.setImageResource(R.drawable.pause);
			mp.start();
		    }
		}
	    }
	});
	// Click sur le bouton forward
	forwardButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Positions run from 0 to NAMES_NUMBER - 1, which is 98, so forward stops on the last
		// name.
		if (currentPos < NAMES_NUMBER - 1) {
		    if (isVibrate) {
			Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(50);
		    }
		    wardButton = true;
		    // Pre-increment, so the cover flow moves to the already updated position.
		    coverFlow.setSelection(++currentPos);
		}
	    }
	});
	// Click sur le bouton backward
	backwardButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Backward stops at position 0.
		if (currentPos > 0) {
		    if (isVibrate) {
			Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(50);
		    }
		    wardButton = true;
		    coverFlow.setSelection(--currentPos);
		}
	    }
	});
    }

    /**
     * Création du menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	MenuInflater mi = new MenuInflater(this);
	mi.inflate(R.menu.menu_moreinformation, menu);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean handled = false;
	switch (item.getItemId()) {
	case R.id.menuInfo:
	    AlertDialog.Builder infoDialog = new AlertDialog.Builder(MoreInformation.this);
	    infoDialog.setMessage(getResources().getString(R.string.recitation_info));
	    infoDialog.setPositiveButton("Ok", null);
	    infoDialog.show();
	    handled = true;
	    break;
	case R.id.menuQuit:
	    returnPrincipaleInfos();
	    finish();
	    handled = true;
	    break;
	}
	return handled;
    }

    /**
     * Ecouter bouton précédent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean handled = false;
	// The back key is consumed here so the current position is sent back before closing.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    returnPrincipaleInfos();
	    handled = true;
	} else {
	    handled = super.onKeyDown(keyCode, event);
	}
	return handled;
    }

    /**
     * Retourner vers l'activité principale et envoyer la position du nom
     */
    private void returnPrincipaleInfos() {
	// Stops and frees the player before leaving, so audio does not outlive the activity.
	mp.stop();
	mp.release();

	Log.e("", "on a envoi la position : " + currentPos);
	Bundle bundle = new Bundle();
	// The position goes back under the same "position" key it arrived with.
	bundle.putInt("position", currentPos);
	Intent mIntent = new Intent();
	mIntent.putExtras(bundle);
	setResult(RESULT_OK, mIntent);
	finish();
    }

    /**
     * Frees the player when the activity is destroyed otherwise than by back or quit, as by a
     * rotation or the system. After back or quit it is already released, and releasing it again
     * does nothing.
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
	mp.release();
    }

    /**
     * Afficher les informations du nom à la position courante
     */
    private void setName() {
	name = names.get(currentPos);
	txtExplanation.setText(name.getExplanation());
	txtTranscription.setText(name.getTranscript());
	txtTranslation.setText(name.getSignification());
	// The title counts from 1. For example, position 0 shows "1 - " followed by the transcript.
	titleNumName.setText((currentPos + 1) + " - " + name.getTranscript());
	txtReference.setText(name.getReference());

	// On n'affiche que l'image associé au numéro
	Field f;
	try {
	    Class res = getRSubClass("com.selvario.allahnames.R$drawable");
	    // The drawable is found by field name, for example "image7" for a name numbered 7. Any
	    // failure is only printed, so the image stays unchanged.
	    f = res.getField("image" + name.getNum());
	    // R fields are static, so the object passed to getInt is ignored.
	    imgName.setImageDrawable(getResources().getDrawable(f.getInt(new Object())));
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Retourner la sous-classe demandée
     * 
     * @param subclass nom complet de la sous-classe de R
     * @return la sous-classe, ou null si elle n'existe pas
     */
    private Class getRSubClass(String subclass) {
	// Returns null when no nested class of R has the given binary name, which uses '$' as the
	// separator.
	Class pClasses = null;
	Class[] classes = null;
	try {
	    pClasses = Class.forName("com.selvario.allahnames.R");
	    classes = pClasses.getClasses();
	} catch (ClassNotFoundException e) {
	    Log.e("Asma Husna - MoreInformation", e.toString());
	}
	Class res = null;
	for (int i = 0; i < classes.length; i++) {
	    if (classes[i].getName().equals(subclass)) {
		res = classes[i];
		break;
	    }
	}

	return res;
    }

    /**
     * Peuplement des id des images pour le coverflow
     */
    private void peupleImageIds() {
	Class res = getRSubClass("com.selvario.allahnames.R$drawable");

	Field f;
	if (res != null) {
	    for (int i = 0; i < NAMES_NUMBER; i++) {
		try {
		    // Fields image1 to image99 fill indices 0 to 98. A missing field leaves 0 at that
		    // index.
		    f = res.getField("image" + (i + 1));
		    mImageIds[i] = f.getInt(new Object());
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    /**
     * Retourner l'id de la ressource audio
     * 
     * @return l'id de la ressource audio, ou -1 si introuvable
     */
    private int getSelectAudioNameID() {
	Class res = getRSubClass("com.selvario.allahnames.R$raw");
	Field f;
	int id = -1;
	if (res != null) {
	    try {
		// The audio follows the position, not getNum(): position 0 loads "name1".
		f = res.getField("name" + (currentPos + 1));
		id = f.getInt(new Object());
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	return id;
    }

    /**
     * Initialiser le lecteur audio et le bouton play
     */
    private void initAudioInfos() {
	// The last player, playing, paused or finished, is freed before the new one replaces it.
	if (mp != null) {
	    mp.stop();
	    mp.release();
	}

	// On remet l'icône play tant que l'audio n'a pas commencé à jouer
	playButton.setImageResource(R.drawable.start);
	playButton.invalidate();

	// A new player is created for the current position on every call.
	mp = MediaPlayer.create(this, getSelectAudioNameID());
	mp.setLooping(false);

	try {
	    mp.prepare();
	} catch (IllegalStateException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}

	// Lorsque l'audio se termine
	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    public void onCompletion(MediaPlayer mp) {
		initAudioInfos();
	    }
	});
    }
}
