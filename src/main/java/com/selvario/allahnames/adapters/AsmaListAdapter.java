/*
 * Binds a list of Name objects to RecyclerView rows, each showing a one-based number, the Arabic
 * name, a translation and a transcription in fonts loaded from assets. A bound row plays a
 * scale-and-fade entrance animation unless animations are blocked. A selected row gets a
 * highlighted background and an enlarged Arabic name. Selection lives in each Name's selected
 * flag; selectCell and deselectAllCells change the flags, block the entrance animation and then
 * refresh the whole list.
 */
package com.selvario.allahnames.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvario.allahnames.R;
import com.selvario.allahnames.pojo.Name;
import com.selvario.allahnames.utils.ArabicUtilities;
import com.selvario.allahnames.utils.Toolbox;

import java.util.ArrayList;

/**
 *  This class is the adapter used to display the ASMA names in a Recycler view
 */
public class AsmaListAdapter extends RecyclerView.Adapter<AsmaListAdapter.ALViewHolder> {

    private ArrayList<Name> names;
    private Context context;
    /**
     * When true, onBindViewHolder skips the entrance animation; selectCell and deselectAllCells
     * set it, and only blockAnimations(false) clears it.
     */
    private boolean blockAnimation;
    /**
     * Index of the row selectCell last touched, or -1 when none is tracked; whenever it is not -1
     * it must be a valid index into names.
     */
    private int lastSelectedCell;

    public AsmaListAdapter(Context context, ArrayList<Name> names) {
        this.context = context;
        this.names = names;
        blockAnimation = false;
        lastSelectedCell = -1;
    }

    public static class ALViewHolder extends RecyclerView.ViewHolder {

        public TextView nameNumTxt;
        public TextView nameArabicTxt;
        public TextView nameTranslationTxt;
        public TextView nameTranscriptTxt;
        public LinearLayout linearLayout;

        /**
         * Loads the three typefaces once per holder, so binding a row only has to set its text.
         */
        public ALViewHolder(Context context, View view) {
            super(view);
            nameNumTxt = (TextView) view.findViewById(R.id.name_num_txt);
            nameArabicTxt = (TextView) view.findViewById(R.id.name_arabic_txt);
            nameTranslationTxt = (TextView) view.findViewById(R.id.name_translation_txt);
            nameTranscriptTxt = (TextView) view.findViewById(R.id.name_transcript_txt);
            linearLayout = (LinearLayout) view.findViewById(R.id.ll);

            Typeface arabicFont = Typeface.createFromAsset(context.getAssets(), "fonts/arabic.ttf");
            Typeface transcriptionFont = Typeface.createFromAsset(context.getAssets(), "fonts/gabrielle.ttf");
            Typeface translationFont = Typeface.createFromAsset(context.getAssets(), "fonts/gentium.ttf");

            nameArabicTxt.setTypeface(arabicFont);
            nameTranscriptTxt.setTypeface(transcriptionFont);
            nameTranslationTxt.setTypeface(translationFont);
        }
    }

    /**
     * The row is inflated without attaching it to the parent, because the RecyclerView attaches it
     * itself; the adapter's own context is passed on for loading fonts.
     */
    @Override
    public ALViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_asma_list, parent, false);
        return new ALViewHolder(context, v);
    }

    @Override
    public void onBindViewHolder(final ALViewHolder holder, final int position) {
        final TextView nameNumTxt = holder.nameNumTxt;
        final TextView nameArabicTxt = holder.nameArabicTxt;
        final TextView nameTranslationTxt = holder.nameTranslationTxt;
        final TextView nameTranscriptTxt = holder.nameTranscriptTxt;
        final LinearLayout linearLayout = holder.linearLayout;

        String arabicName;
        // The Arabic text is used as stored when Toolbox.versionSupportArabic() is true; otherwise
        // it goes through ArabicUtilities.reshape first.
        if (Toolbox.versionSupportArabic()) {
            arabicName = names.get(position).getArabicName();
        } else {
            arabicName = ArabicUtilities.reshape(names.get(position).getArabicName());
        }

        // Rows are numbered from one, so position 4 shows "5".
        nameNumTxt.setText("" + (position + 1));
        nameArabicTxt.setText(arabicName);
        nameTranslationTxt.setText(names.get(position).getTranslationName());
        nameTranscriptTxt.setText(names.get(position).getTranscriptionName());

        if (!blockAnimation)
            setAnimation(holder, position);

        // Both branches set a background because a recycled holder keeps the previous row's
        // background; the selected branch also grows the Arabic name from 1.0 to 1.3 times its
        // size over 350 ms.
        if (names.get(position).isSelected()) {
            linearLayout.setBackgroundResource(R.drawable.selected_cell);
            ObjectAnimator scaleXEnlarge = ObjectAnimator.ofFloat(nameArabicTxt, "scaleX", 1.0f, 1.3f);
            ObjectAnimator scaleYEnlarge = ObjectAnimator.ofFloat(nameArabicTxt, "scaleY", 1.0f, 1.3f);
            ObjectAnimator trsScaleXEnlarge = ObjectAnimator.ofFloat(nameTranscriptTxt, "scaleX", 1.0f, 1.1f);
            ObjectAnimator trsScaleYEnlarge = ObjectAnimator.ofFloat(nameTranscriptTxt, "scaleY", 1.0f, 1.1f);

            AnimatorSet animEnlarge = new AnimatorSet();
            animEnlarge.playTogether(scaleXEnlarge, scaleYEnlarge);
            animEnlarge.setDuration(350);
            animEnlarge.start();
        } else {
            linearLayout.setBackgroundResource(R.drawable.cell_shadow5);
        }
    }

    public void cellClicked(int position) {

    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    /**
     * Reloads the names data and refreshes the list. The new list has no selected cell, so the
     * last selected one is forgotten too.
     */
    public void reloadNames() {
        names = Toolbox.genNamesData(context, false);
        lastSelectedCell = -1;
        notifyDataSetChanged();
    }

    public void blockAnimations(boolean blockAnimation) {
        this.blockAnimation = blockAnimation;
    }

    /**
     * Pops the row in from nothing, with scale and alpha all running together from 0 to 1 over 400
     * ms.
     */
    public static void setAnimation(ALViewHolder holder, int position) {
        ObjectAnimator scaleXEnlarge = ObjectAnimator.ofFloat(holder.linearLayout, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleYEnlarge = ObjectAnimator.ofFloat(holder.linearLayout, "scaleY", 0.0f, 1.0f);
        ObjectAnimator alphaEnlarge = ObjectAnimator.ofFloat(holder.linearLayout, "alpha", 0.0f, 1.0f);

        AnimatorSet animEnlarge = new AnimatorSet();
        animEnlarge.playTogether(scaleXEnlarge, scaleYEnlarge, alphaEnlarge);
        animEnlarge.setDuration(400);
        animEnlarge.start();
    }

    public void selectCell(int selectedItem) {

        // If the selected cell is the same as the last one then do nothing
        if (lastSelectedCell == selectedItem) {
            // Because of this return, a repeat call on the same row never deselects it;
            // deselectAllCells is what clears it.
            return;
        }

        // selectedItem must be a valid index into names; its flag is read here and toggled below.
        Name name = names.get(selectedItem);
        boolean isSelected = name.isSelected();

        // If there's a different selected cell then deselect it
        if (lastSelectedCell > -1) {
            // Only the recorded row is cleared, which is why reloadNames and deselectAllCells
            // reset lastSelectedCell to -1 rather than leave it pointing into a replaced or
            // cleared list.
            names.get(lastSelectedCell).setSelected(false);
        }
        // And now select the current cell
        // if not selected then select it or deselect it
        if (isSelected)
            name.setSelected(false);           //deselect it
        else
            name.setSelected(true);             //select it
        // Blocking the animation keeps the full refresh below from replaying it on every visible
        // row.
        blockAnimation = true;
        lastSelectedCell = selectedItem;
        // Tell the Adapter a change has been made
        notifyDataSetChanged();
    }

    /**
     * Just deselect any selected cells that we have
     */
    public void deselectAllCells() {
        // Just use the names array to deselect all of the highlighted ones
        for (Name name : names) {
            name.setSelected(false);
        }
        blockAnimation = true;
        lastSelectedCell = -1;
        // Tell the Adapter a change has been made
        notifyDataSetChanged();
    }
}
