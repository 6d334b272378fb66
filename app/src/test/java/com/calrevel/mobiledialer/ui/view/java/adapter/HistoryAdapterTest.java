/*
 * Checks how HistoryAdapter binds one call record into a row, by creating and binding a view
 * holder by hand, without laying the list out. One test expects the name to fall back to the bare
 * caller number when the phone book has no match, and the missed-call icon for "NO_ANSWER". The
 * other registers KeptCursors as the contacts provider and expects the incoming icon when the
 * disposition is null. It also checks that every cursor the adapter's lookups opened was closed.
 * KeptCursors.cursors is static and is never cleared in these tests.
 */
package com.calrevel.mobiledialer.ui.view.java.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.calrevel.mobiledialer.PhoneBook;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.ui.view.java.model.Historymodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryAdapterTest {

    @Test
    public void aMissedIncomingCallWhoseCallerIdIsABareNumberIsNamedByThatNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the phone book holds no contact
        new PhoneBook();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The single record carries the disposition "NO_ANSWER", which the assertion below ties to
        // the misscall icon.
        HistoryAdapter adapter = new HistoryAdapter(list, Collections.singletonList(new Historymodel("2026-01-05 12:05:09",
                "15550001", "447700900123", "DID", "0", "", "NO_ANSWER", "0.0000")), activity, true);
        // createViewHolder and bindViewHolder are the public RecyclerView.Adapter entry points, so
        // onBindViewHolder runs without a layout pass.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);

        assertEquals("447700900123", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        ImageView type = row.itemView.findViewById(R.id.call_type_icons);
        // getCreatedFromResId identifies the drawable by the resource it was loaded from, so the
        // icon is checked without comparing bitmaps.
        assertEquals(R.drawable.misscall, shadowOf(type.getDrawable()).getCreatedFromResId());
    }

    /** The stand-in phone book, keeping each cursor it hands out. */
    public static class KeptCursors extends ContactsProvider {
        /**
         * Static so the test can read what the provider instance created by Robolectric recorded.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Delegates the query and hands back the very cursor it recorded, so the adapter
            // closing it shows up in isClosed().
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void anIncomingCallWithNoDispositionShowsTheIncomingIconAndEachRowClosesItsPhoneBookLookup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered under ContactsContract.AUTHORITY, so the adapter's contact lookups are served
        // by KeptCursors.
        Robolectric.setupContentProvider(KeptCursors.class, ContactsContract.AUTHORITY);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        HistoryAdapter adapter = new HistoryAdapter(list, Collections.singletonList(new Historymodel("2026-01-05 12:05:09",
                "15550001", "447700900123", "DID", "0", "", null, "0.0000")), activity, true);
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);

        ImageView type = row.itemView.findViewById(R.id.call_type_icons);
        assertEquals(R.drawable.ic_incomming_call, shadowOf(type.getDrawable()).getCreatedFromResId());
        // the name lookup and the photo lookup
        assertEquals(2, KeptCursors.cursors.size());
        // Every recorded cursor must be closed by the time binding returns.
        for (Cursor cursor : KeptCursors.cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
