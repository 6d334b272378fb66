package com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.SectionIndexer;

import com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfetching.Contact;

import java.util.ArrayList;

/**
 * The rows of the contacts tab.
 */
public class ContactsAdapterRecycler extends RecyclerView.Adapter<ContactsAdapterRecycler.ViewHolder> implements SectionIndexer {

    private final Context context;
    private ArrayList<Contact> contacts;

    public ContactsAdapterRecycler(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public Filter getFilter() {
        return null;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
