/*
 * Turns a list of Name objects into list rows, one per name, each showing its number and
 * transcript and a yellow background when the name is selected. Rows handed back by the list are
 * reused, so getView rewrites the text and background on every call. Selection lives in the shared
 * Name objects, so a change shows at the next redraw.
 */
package com.selvario.allahnames.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvario.allahnames.R;
import com.selvario.allahnames.utils.Name;

import java.util.ArrayList;

/**
 * Adapter personnalisé pour la liste des noms
 */
public class NamesList extends BaseAdapter {

    private final int ARCHOS_WIDTH = 600;

    /** contexte l'affichage */
    private Context   context;

    /** Liste des noms d'Allah */
    private ArrayList<Name> names;

    private int       widthScreen  = 320;

    /** Constructeur */
    public NamesList(Context ctxt, ArrayList<Name> names) {
	this.context = ctxt;
	// The caller's list is kept by reference, so names it adds or removes change getCount and
	// getView.
	this.names = names;
    }

    @Override
    public int getCount() {
	return names.size();
    }

    @Override
    public Object getItem(int pos) {
	return names.get(pos);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	RelativeLayout row;

	if (convertView == null) {
	    row = new RelativeLayout(context);
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.nameslist, row, true);
	} else {
	    // The cast assumes recycled rows were built by the branch above.
	    row = (RelativeLayout) convertView;
	}

	TextView idTranscript = (TextView) row.findViewById(R.id.idTranscript);
	Name name = names.get(position);
	// Number 0 shows the transcript alone; number 5 with transcript X shows "5\tX".
	if (name.getNum() == 0) {
	    idTranscript.setText(name.getTranscript());
	} else {
	    idTranscript.setText(name.getNum() + "\t" + name.getTranscript());
	}

	// On colore la cellule si elle a été sélectionnée
	if (names.get(position).isSelected()) {
	    idTranscript.setBackgroundColor(Color.YELLOW);
	} else {
	    // A recycled row may still be yellow from another name, so the background is always reset.
	    idTranscript.setBackgroundColor(Color.TRANSPARENT);
	}

	idTranscript.setTextSize(13);
	return row;
    }
}
