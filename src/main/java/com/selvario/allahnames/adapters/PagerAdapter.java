package com.selvario.allahnames.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selvario.allahnames.fragments.NameFragment;
import com.selvario.allahnames.pojo.Name;
import com.selvario.allahnames.utils.Toolbox;

import java.util.ArrayList;

/**
 *  Custom PagerAdapter which shows one fragment per name. Allows for the entire
 *  list of names to be refreshed
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Name> names;

    public PagerAdapter(FragmentManager fm, ArrayList<Name> names) {
        super(fm);
        this.names = names;
    }

    /**
     * pos must be 0..getCount()-1; each page gets its Name object.
     */
    @Override
    public Fragment getItem(int pos) {
        // Create a new fragment for the name at this position
        return NameFragment.newInstance(pos, names.get(pos));
    }

    /**
     * Every page is treated as gone, so notifyDataSetChanged rebuilds all fragments with the new
     * data.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes it possible to reload the PagerAdapter
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    /**
     * Swaps in the list rebuilt for the current language.
     */
    public void changeLanguage(Context context) {
        names = Toolbox.genNamesData(context, false);

        // Update the view after the change
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the Name's own number, not pos + 1.
        return names.get(position).getNum() + " - " + names.get(position).getTranscriptionName();
    }
}
