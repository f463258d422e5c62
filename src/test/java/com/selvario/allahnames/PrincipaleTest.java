package com.selvario.allahnames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.selvario.allahnames.utils.FontTextView;
import com.selvario.allahnames.utils.Name;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrincipaleTest {

    private Principale activity;
    private CoverFlow gallery;
    private ListView list;

    @Before
    public void start() throws Exception {
        HostMedia.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Principale.class).setup().get();
        idle();
        gallery = activity.findViewById(R.id.gallery);
        list = activity.findViewById(R.id.listTranscript);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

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
        assertEquals(100, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.idTranscript);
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
        gallery.setSelection(9);
        idle();
        assertEquals("10 - Al-Jabbar", text(R.id.numName));
        assertEquals("The Compeller", text(R.id.idSignification).trim());
        assertEquals(9, highlightedRow());

        list.performItemClick(list.getChildAt(2), 2, 2);
        idle();
        assertEquals(2, gallery.getSelectedItemPosition());
        assertEquals("3 - Ar-Raheem", text(R.id.numName));
        assertEquals(2, highlightedRow());
    }
}
