package com.selvario.allahnames;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Ecran des préférences : vibration, audio en arrière-plan et langue
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
