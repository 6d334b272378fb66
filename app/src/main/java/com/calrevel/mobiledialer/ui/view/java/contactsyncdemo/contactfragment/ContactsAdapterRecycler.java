/*
 * Binds phone-book contacts to the rows of the contacts tab and filters them by name or number.
 * mContactFilterArray keeps every contact given at construction and is the source of each search,
 * while contacts is what the rows and index read, replaced by each filter result. Filter outcomes
 * and dialog choices leave as broadcasts; the favourite star writes straight to GlobalClass's
 * favourites list and redraws its row. The fast-scroll bar calls getSections and
 * getPositionForSection to jump to a letter.
 */
package com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfetching.Contact;
import com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfetching.ContactPhone;

import in.myinnos.alphabetsindexfastscrollrecycler.utilities_fs.StringMatcher;

import java.util.ArrayList;

/**
 * The rows of the contacts tab: letter header, photo or letter drawable, name and first number;
 * the swipe row holds the favourite star and "open in Contacts". A tap opens the Call / Delete
 * dialog, whose choice goes to the tab as a broadcast. It is the SectionIndexer of the index bar.
 */
public class ContactsAdapterRecycler extends RecyclerView.Adapter<ContactsAdapterRecycler.ViewHolder> implements SectionIndexer {

    public Context ctx;
    /**
     * Rows currently shown; starts as the same list as mContactFilterArray and is swapped for each
     * filter result.
     */
    ArrayList<Contact> contacts;
    /**
     * Every contact passed in; filtering reads it and never changes it.
     */
    private ArrayList<Contact> mContactFilterArray;
    /**
     * Index labels: section 0, "#", stands for names starting with a digit, and each later section
     * n is the letter mSections.charAt(n).
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    GlobalClass globalClass;
    /**
     * Created on the first getFilter call and reused, so all filter requests go through one
     * Filter.
     */
    public ValueFilter valueFilter;
    /**
     * Shared by all rows: each bind reloads it from GlobalClass, and a star tap edits whichever
     * list the most recent bind loaded, then saves it.
     */
    ArrayList<String> favContactIds = new ArrayList<>();

    public ContactsAdapterRecycler(Context context, ArrayList<Contact> conts) {
        this.ctx = context;
        this.contacts = conts;
        this.mContactFilterArray = conts;
        globalClass = GlobalClass.getInstance();
    }

    private void setSection(ViewHolder holder, String label) {
        // Leading spaces indent the header; only the first character of the name, uppercased, is
        // shown, so the name must not be empty.
        holder.alphaText.setText("   " + label.substring(0, 1).toUpperCase());
    }

    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * Keeps the contacts whose name or one of whose numbers contains the text; tells the tab
     * whether anything is left (flag "0") or not ("1").
     */
    public class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty text restores the full list.
            if (constraint == null || constraint.length() == 0) {
                results.values = mContactFilterArray;
                results.count = mContactFilterArray.size();
            } else {
                // Both sides are uppercased so the name test ignores case; digits strips
                // separators, so typing "555 12" also matches the number "555-1234".
                String text = constraint.toString().toUpperCase();
                String digits = PhoneNumberUtils.stripSeparators(text);
                ArrayList<Contact> nContactList = new ArrayList<>();
                for (Contact mContact : mContactFilterArray) {
                    boolean found = mContact.name.toUpperCase().contains(text);
                    for (ContactPhone phone : mContact.numbers) {
                        // A text such as "ANN" strips to an empty digits string, which every
                        // number would contain, so numbers are tested only when digits is
                        // non-empty.
                        found = found || !digits.isEmpty() && PhoneNumberUtils.stripSeparators(phone.number).contains(digits);
                    }
                    if (found) {
                        nContactList.add(mContact);
                    }
                }
                results.values = nContactList;
                results.count = nContactList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; swapping contacts before notifyDataSetChanged keeps
            // getItemCount and the rows in step.
            contacts = (ArrayList<Contact>) results.values;
            Intent intent = new Intent();
            intent.setAction("com.calrevel.mobiledialer.contact.no_record_found");
            // "0" when something matched, "1" when nothing did.
            intent.putExtra("flag", results.count > 0 ? "0" : "1");
            ctx.sendBroadcast(intent);
            notifyDataSetChanged();
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_entry, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Contact contact = contacts.get(position);
        String label = contact.name;

        // A header on the first row and wherever the first letter changes.
        holder.sectionLayout.setVisibility(View.VISIBLE);
        // Both header parts are made visible first because rows are recycled, and a view hidden
        // for a mid-section row may now start a section.
        holder.alphaSeparator.setVisibility(View.VISIBLE);
        // Compares uppercased first letters with the previous row, so "anna" after "Adam" gets no
        // header; this relies on contacts being sorted by name, as fetchAll returns them and
        // filtering keeps them.
        if (position == 0 || label.toUpperCase().charAt(0) != contacts.get(position - 1).name.toUpperCase().charAt(0)) {
            setSection(holder, label);
        } else {
            holder.sectionLayout.setVisibility(View.GONE);
            holder.alphaSeparator.setVisibility(View.GONE);
        }

        holder.contactNameText.setText(contact.name);
        // A contact without numbers shows an empty number line.
        holder.sipUserText.setText(contact.numbers.size() > 0 ? contact.numbers.get(0).number : "");
        if (contact.photo != null) {
            holder.contactImage.setImageBitmap(contact.photo);
        } else {
            // Without a photo, an image GlobalClass builds from the name through split_word and
            // name_image is shown.
            holder.contactImage.setImageDrawable(globalClass.name_image(globalClass.split_word(label)));
        }
        holder.bind(contact);
    }

    @Override
    public int getPositionForSection(int section) {
        // Searches from the asked section downward: if no name starts with that letter, the
        // nearest earlier letter that has names is used, e.g. no "Q" names falls back to "P"; when
        // nothing matches down to section 0 the result is row 0.
        while (section >= 0) {
            for (int i = 0; i < getItemCount(); i++) {
                String names = contacts.get(i).name;
                if (section == 0) {
                    for (int j = 0; j <= 9; j++) {
                        // Section 0 matches names whose first character is any digit from 0 to 9.
                        if (StringMatcher.match(String.valueOf(names.charAt(0)), String.valueOf(j)))
                            return i;
                    }
                } else if (StringMatcher.match(String.valueOf(names.charAt(0)).toUpperCase(),
                        String.valueOf(mSections.charAt(section)))) {
                    return i;
                }
            }
            section--;
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One entry per character of mSections, 27 in all, as the labels of the index bar.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * Call / Delete for the contact's first number.
     */
    public class CustomDialogClass extends Dialog implements View.OnClickListener {

        /**
         * The contact whose first number and name the chosen action sends.
         */
        Contact contact;

        public CustomDialogClass(Context context, Contact contact) {
            super(context);
            this.contact = contact;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, since window features cannot be requested once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);
            ((TextView) findViewById(R.id.txttile)).setText(contact.name);
            findViewById(R.id.btn_call).setOnClickListener(this);
            findViewById(R.id.btn_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction("com.calrevel.mobiledialer.phone.make_call");
            // Any click other than Call means delete; only the two buttons are wired to this
            // listener.
            intent.putExtra("action", v.getId() == R.id.btn_call ? "call" : "delete");
            // Sends the first number, the one shown on the row.
            intent.putExtra("number", contact.numbers.get(0).number);
            intent.putExtra("name", contact.name);
            // The dialog only reports the choice and closes; the receiver of this action does the
            // call or delete.
            ctx.sendBroadcast(intent);
            dismiss();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout sectionLayout;
        LinearLayout contentLayout;
        TextView contactNameText;
        TextView sipUserText;
        TextView alphaText;
        ImageView contactImage, favIcon, detailsIcon;
        View alphaSeparator;
        private SwipeRevealLayout swipeview;

        ViewHolder(View view) {
            super(view);
            sectionLayout = (LinearLayout) view.findViewById(R.id.section);
            contentLayout = (LinearLayout) view.findViewById(R.id.linearLayout3);
            alphaSeparator = view.findViewById(R.id.cont_alpha_seperator);
            contactNameText = (TextView) view.findViewById(R.id.contactEntryText);
            sipUserText = (TextView) view.findViewById(R.id.textSipUser);
            alphaText = (TextView) view.findViewById(R.id.alpha);
            contactImage = (ImageView) view.findViewById(R.id.contact_image);
            swipeview = (SwipeRevealLayout) view.findViewById(R.id.swipelayout);
            favIcon = (ImageView) view.findViewById(R.id.idFav);
            detailsIcon = (ImageView) view.findViewById(R.id.idFav12);
        }

        public void bind(final Contact contact) {
            // Closes any swipe left open on this recycled view, so a new contact never shows the
            // previous one's buttons.
            swipeview.close(true);
            favContactIds = globalClass.getFavContactList(ctx);
            // Filled star when the contact's id is in the favourites list.
            favIcon.setImageResource(favContactIds.contains(contact.id) ? R.drawable.imgfav : R.drawable.imgunfav);

            favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeview.close(true);
                    // remove returns false when the id was absent, so one tap adds it and the next
                    // removes it.
                    if (!favContactIds.remove(contact.id)) {
                        favContactIds.add(contact.id);
                    }
                    // An empty list is stored as no list, as in the favourites screen.
                    globalClass.setFavContactList(ctx, favContactIds.size() > 0 ? favContactIds : null);
                    // Rebinding the row redraws the star from the list just saved.
                    notifyItemChanged(getAdapterPosition());
                }
            });

            detailsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swipeview.close(true);
                    Intent share = new Intent(Intent.ACTION_VIEW);
                    // Opens the phone book's own screen for this contact id; NEW_TASK is needed
                    // because ctx need not be an Activity.
                    share.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.id)));
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(share);
                }
            });

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CustomDialogClass(ctx, contact).show();
                }
            });
        }
    }
}
