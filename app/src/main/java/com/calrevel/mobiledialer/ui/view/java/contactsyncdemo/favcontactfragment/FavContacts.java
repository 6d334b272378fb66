/*
 * Lists the phone-book contacts marked favourite and lets the user search, call or delete them.
 * showFavourites rebuilds the list and a fresh adapter from ContactFetcher each time: on creation,
 * after a successful delete and when flag "3" arrives. Two receivers, registered in onCreateView
 * and unregistered in onDestroyView, handle the broadcasts: one the search and list-state flags,
 * one the call or delete requests, which go to SipCaller or to a confirm dialog.
 */
package com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.favcontactfragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfetching.Contact;
import com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfetching.ContactFetcher;
import com.calrevel.mobiledialer.ui.view.java.model.Boast;
import com.calrevel.mobiledialer.utils.SipCaller;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;

/**
 * The favourite contacts (drawer item Favourites): the phone-book contacts kept in the favourites
 * list, with a search box. Calls and deletes asked for by the rows' dialog arrive as broadcasts.
 */
public class FavContacts extends Fragment {

    /**
     * The index fast-scroll list; a new adapter is set on it on every refresh.
     */
    IndexFastScrollRecyclerView favList;
    TextView noFavView;
    EditText searchEdit;
    /**
     * Replaced by each showFavourites call, so the search box always filters the adapter set most
     * recently.
     */
    FavContactsAdapterRecycler adapter;
    SipCaller sipCaller;
    /**
     * Last number received with a call or delete request.
     */
    String number;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contactsfragment, container, false);
        favList = (IndexFastScrollRecyclerView) rootView.findViewById(R.id.lvContacts);
        noFavView = (TextView) rootView.findViewById(R.id.no_contacts);
        searchEdit = (EditText) rootView.findViewById(R.id.contactSearch);
        favList.setLayoutManager(new LinearLayoutManager(getActivity()));
        showFavourites();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters whichever adapter showFavourites set last.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sipCaller = new SipCaller(getActivity());
        // Given a permission, so only senders holding APP_BROADCAST reach this receiver.
        getActivity().registerReceiver(mFavCallReceiver, new IntentFilter("com.calrevel.mobiledialer.phone.favourite.make_call"),
                "com.calrevel.mobiledialer.permission.APP_BROADCAST", null);
        // Carries the search and list-state flags handled by mNoRecordFound.
        getActivity().registerReceiver(mNoRecordFound, new IntentFilter("com.calrevel.mobiledialer.fav_contact.no_record_found"));
        return rootView;
    }

    private void showFavourites() {
        ArrayList<Contact> favourites = new ArrayList<>();
        // Without READ_CONTACTS nothing is queried, the list stays empty and the empty message
        // shows.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            for (Contact contact : new ContactFetcher(getContext()).fetchAll()) {
                // fetchAll fills numbers_fav only for contacts whose id is in the favourites list
                // and that have a number, so this keeps exactly those.
                if (contact.numbers_fav.size() > 0) {
                    favourites.add(contact);
                }
            }
        }
        adapter = new FavContactsAdapterRecycler(getContext(), favourites);
        favList.setAdapter(adapter);
        // The empty message shows only when there are no favourites.
        noFavView.setVisibility(favourites.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Both receivers are removed before the view goes, matching their registration in
        // onCreateView, so no broadcast reaches a destroyed view.
        getActivity().unregisterReceiver(mFavCallReceiver);
        getActivity().unregisterReceiver(mNoRecordFound);
        sipCaller.unbind();
        super.onDestroyView();
    }

    /**
     * Flag "1": nothing matches the search; "3": the last favourite was taken off the list.
     */
    private BroadcastReceiver mNoRecordFound = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String flag = intent.getStringExtra("flag");
            // "3" rebuilds the list from the phone book, and showFavourites sets the empty message
            // itself; any other flag only toggles the message, shown for "1".
            if (flag.equals("3")) {
                showFavourites();
            } else {
                noFavView.setVisibility(flag.equals("1") ? View.VISIBLE : View.GONE);
            }
        }
    };

    private BroadcastReceiver mFavCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            number = intent.getStringExtra("number");
            // Any action other than "call" is treated as delete.
            if (intent.getStringExtra("action").equals("call")) {
                sipCaller.call(number);
            } else {
                deleteFavourite(number, intent.getStringExtra("name"));
            }
        }
    };

    private void deleteFavourite(final String number, final String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.drawable.im);
        builder.setTitle("Alert");
        builder.setMessage(R.string.warning_delete);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // deleteContact is true when at least one contact row was removed; only then is
                // the list rebuilt.
                if (new ContactFetcher(getContext()).deleteContact(getContext(), number, name)) {
                    showFavourites();
                    Boast.makeText(getContext(), "Contact deleted successfully.", Toast.LENGTH_SHORT).show();
                } else {
                    Boast.makeText(getContext(), "Oops!!Some problem occurred on delete.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel just closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
