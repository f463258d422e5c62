package com.selvario.allahnames.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Adapter des images des noms pour le cover flow
 */
public class ImageAdapter extends BaseAdapter {

    /** contexte d'affichage */
    private Context context;

    /** Ids des images, une par nom */
    private int[]   imageIds;

    /** Taille d'une image en pixels, plus grande sur l'écran de détails */
    private int     size;

    public ImageAdapter(Context ctxt, int[] imageIds, boolean large) {
	this.context = ctxt;
	this.imageIds = imageIds;
	this.size = large ? 200 : 120;
    }

    @Override
    public int getCount() {
	return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
	return imageIds[position];
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ImageView image = new ImageView(context);
	image.setImageResource(imageIds[position]);
	image.setLayoutParams(new Gallery.LayoutParams(size, size));
	image.setScaleType(ImageView.ScaleType.FIT_XY);
	return image;
    }
}
