/*
 * Checks ManageConferenceCallAdapter's rows and its two lookups against the synced contacts table.
 * The first test binds a fresh holder for each participant number. It expects the number in both
 * the name and number fields, a bitmap picture for the participant whose table row holds a Base64
 * PNG, and TextDrawable letters for the other. The second test replaces the adapter's
 * databaseHelper with a subclass that records each cursor fetchcalllog returns. It then checks a
 * found name, null for an unknown number, and that every recorded cursor was closed.
 */
package com.calrevel.mobiledialer.ui.view.java.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.calrevel.mobiledialer.PhoneBook;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.db.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageConferenceCallAdapterTest {

    @Test
    public void eachParticipantShowsItsNumberAndItsOwnPictureOrLetters() {
        Application app = RuntimeEnvironment.getApplication();
        // the phone book holds no contact; the synced contacts table has a picture for the first participant
        new PhoneBook();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG is encoded as Base64 and stored in contactImage, so the adapter has an image
        // to decode for the first number only.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Bound with ? placeholders, so the Base64 text, which Base64.DEFAULT wraps with line
        // breaks, goes in as-is.
        new DatabaseHelper(app).getWritableDatabase().execSQL("INSERT INTO allcontact (contact_name, contact_num, fav, contact_id, contactImage)"
                + " VALUES (?, ?, '0', '1', ?)", new Object[] {"Grace Taylor", "447700900123", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)});
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        ManageConferenceCallAdapter adapter = new ManageConferenceCallAdapter(new ArrayList<>(Arrays.asList("447700900123", "15550001")), app);

        String[] numbers = {"447700900123", "15550001"};
        // Parallel to numbers: a stored picture yields a BitmapDrawable, and no picture yields a
        // TextDrawable.
        Class<?>[] pictures = {BitmapDrawable.class, TextDrawable.class};
        for (int i = 0; i < numbers.length; i++) {
            // A new holder for each number, so a drawable left from the first bind cannot satisfy
            // the second check.
            ManageConferenceCallAdapter.MyViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            // Even though a name is stored for the first number, cont_name is expected to show the
            // number.
            assertEquals(numbers[i], ((TextView) row.itemView.findViewById(R.id.cont_name)).getText().toString());
            assertEquals(numbers[i], ((TextView) row.itemView.findViewById(R.id.cont_num)).getText().toString());
            assertTrue(pictures[i].isInstance(((ImageView) row.itemView.findViewById(R.id.txt_user_iconc)).getDrawable()));
        }
    }

    @Test
    public void aNumberWithNoStoredNameGetsNoneAndEveryLookupClosesItsCursors() {
        Application app = RuntimeEnvironment.getApplication();
        new DatabaseHelper(app).getWritableDatabase().execSQL("INSERT INTO allcontact (contact_name, contact_num, fav, contact_id)"
                + " VALUES ('Grace Taylor', '447700900123', '0', '1')");
        List<Cursor> cursors = new ArrayList<>();
        ManageConferenceCallAdapter adapter = new ManageConferenceCallAdapter(new ArrayList<>(), app);
        // Assigned after construction, so only the lookups made below go through the recording
        // subclass.
        adapter.databaseHelper = new DatabaseHelper(app) {
            @Override
            public Cursor fetchcalllog(String sql) {
                Cursor cursor = super.fetchcalllog(sql);
                cursors.add(cursor);
                return cursor;
            }
        };

        // The stored number returns its name; an unknown number returns null rather than an empty
        // string.
        assertEquals("Grace Taylor", adapter.getNameFromNumber("447700900123"));
        assertNull(adapter.getNameFromNumber("15550001"));
        adapter.getContactImageFromNumber("447700900123");
        adapter.getContactImageFromNumber("15550001");
        // a number with no stored row is looked up twice
        assertEquals(6, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
