/*
 * Shows favourite contacts in a RecyclerView, with letter headers, a fast-scroll section index and
 * text search. The constructor stores one list as both the displayed rows (contacts) and the
 * search source (mFavContactFilterArray). ValueFilter puts its result into contacts and broadcasts
 * whether anything matched. onBindViewHolder fills each row, then ViewHolder.bind wires the row's
 * clicks: unfavouriting saves the new id list through GlobalClass, the details icon opens the
 * system contact, and a tap opens CustomDialogClass. That dialog writes deleteNumber and
 * deleteName in onCreate and reads them back in onClick to broadcast a call or delete request.
 */
package com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.favcontactfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfetching.Contact;

import in.myinnos.alphabetsindexfastscrollrecycler.utilities_fs.StringMatcher;

import java.util.ArrayList;

public class FavContactsAdapterRecycler extends RecyclerView.Adapter<FavContactsAdapterRecycler.ViewHolder> implements SectionIndexer {


    public Context ctx;
    ArrayList<Contact> contacts;
    public int currentPosition = 0;
    public TextView alpha;
    /**
     * Index 0 ('#') is the section for names starting with a digit, and indexes 1 to 26 map to A
     * to Z; getSections and getPositionForSection both index into this string.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    GlobalClass globalClass;
    public ValueFilter valueFilter;
    /**
     * Stays the unfiltered source even when contacts holds a filtered subset, so removals must be
     * applied to both lists.
     */
    private ArrayList<Contact> mFavContactFilterArray;
    public String deleteNumber = "";
    public String deleteName = "";

    // define listener member variable
    public OnItemClickListener listener;

    /**
     * Replaced with GlobalClass's saved favourite ids on every bind and shared by all rows, so a
     * favourite click edits the most recently loaded copy.
     */
    ArrayList<String> favContactIds = new ArrayList<>();
    /**
     * Written when a row's content is tapped; nothing shown reads it again.
     */
    int clickedPosition;

    public FavContactsAdapterRecycler(Context context, ArrayList<Contact> conts) {
        this.ctx = context;
        this.contacts = conts;
        this.mFavContactFilterArray = conts;
        globalClass = GlobalClass.getInstance();

    }

    /**
     * The label must be non-empty, because substring(0, 1) throws on an empty string; only the
     * upper-cased first character is written, after three spaces.
     */
    private void setSection(FavContactsAdapterRecycler.ViewHolder holder, String label) {
        String first = label.substring(0, 1).toUpperCase();
        holder.alphaText.setText("   " + first);

    }

    /**
     * Created once and then reused, so it keeps filtering the list that mFavContactFilterArray
     * referenced at its first call.
     */
    public Filter getFilter() {

        if (valueFilter == null) {

            valueFilter = new ValueFilter(mFavContactFilterArray, this);
        }

        return valueFilter;
    }

    public class ValueFilter extends Filter {

        FavContactsAdapterRecycler adapter;
        private ArrayList<Contact> mContacts;

        public ValueFilter(ArrayList<Contact> contactList, FavContactsAdapterRecycler adapter) {
            this.adapter = adapter;
            this.mContacts = contactList;
        }

        /**
         * Android's Filter runs this off the main thread, so it builds a new result list and never
         * changes the adapter directly.
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();

            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = mContacts;
                results.count = mContacts.size();
            } else {
                // We perform filtering operation
                ArrayList<Contact> nContactList = new ArrayList<Contact>();

                for (Contact mContact : mContacts) {
                    // Name matching is a case-insensitive substring test; numbers match as typed.
                    if (mContact.name.toUpperCase().contains(constraint.toString().toUpperCase()) || mContact.numbers_fav.toString().contains(constraint.toString())) {
                        nContactList.add(mContact);
                    }
                }

                results.values = nContactList;
                results.count = nContactList.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {

            // publishResults runs on the main thread, so the adapter's row list can be swapped
            // here safely before notifyDataSetChanged.
            adapter.contacts = (ArrayList<Contact>) results.values;

            try {
                // The broadcast flag tells a receiver whether to show an empty-result state: "0"
                // when at least one contact matched and "1" when none did.
                if (results.count > 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.calrevel.mobiledialer.fav_contact.no_record_found");
                    intent.putExtra("flag", "0");
                    ctx.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.calrevel.mobiledialer.fav_contact.no_record_found");
                    intent.putExtra("flag", "1");
                    ctx.sendBroadcast(intent);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            notifyDataSetChanged();
        }

    }

    @Override
    @NonNull
    public FavContactsAdapterRecycler.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_entry, parent, false);
        return new ViewHolder(v);
    }


    /**
     * The id equals the position, so it changes whenever rows shift after a removal or a filter.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        System.out.println("Contact Adapter Get Item count:: " + (contacts == null ? 0 : contacts.size()));
        return contacts == null ? 0 : contacts.size();
    }

    /**
     * Rebinding a recycled view resets the header and separator to GONE first, so that a previous
     * row's header state does not carry over.
     */
    @Override
    public void onBindViewHolder(FavContactsAdapterRecycler.ViewHolder holder, int position) {

        Contact contact = contacts.get(position);
        String label = contact.name;

        // Cross button Relative Layout
        holder.deleteLayout.setTag(position);

        // Contact Alpha Separator
        holder.alphaSeparator.setVisibility(View.GONE);

        // Alphabet Label TextView
        holder.sectionLayout.setVisibility(View.GONE);

        // The first character, upper-cased, is compared with the previous row's first character to
        // decide where a new letter group starts.
        char ch = label.toUpperCase().charAt(0);

        // Example: for "Alice", "amy", "Bob", positions 0 and 2 get a letter from setSection;
        // "amy" matches "Alice" after upper-casing, so it takes the else branch.
        if (position == 0) {
            // if this item is the first item in the list, always show
            // the alpha
            setSection(holder, label);
        } else {
            String preLabel = contacts.get(position - 1).name;

            if (ch != (preLabel.toUpperCase().charAt(0))) {

                // if the character of this name is different from the character
                // of the name previous, show the alpha
                setSection(holder, label);
            } else {
                holder.sectionLayout.setVisibility(View.GONE);
                holder.alphaSeparator.setVisibility(View.GONE);
            }

            // Both branches make the image, name and number visible, so equal names only add a log
            // line.
            if (label.equals(preLabel)) {
                System.out.println("Contact myListadapter label : " + label + " Pre label : " + preLabel);

                holder.contactImage.setVisibility(View.VISIBLE);
                holder.contactNameText.setVisibility(View.VISIBLE);
                holder.sipUserText.setVisibility(View.VISIBLE);

            } else {

                holder.contactImage.setVisibility(View.VISIBLE);
                holder.contactNameText.setVisibility(View.VISIBLE);
                holder.sipUserText.setVisibility(View.VISIBLE);
            }
        }

        holder.contactNameText.setText(contact.name);

        if (contact.emails_fav.size() > 0 && contact.emails_fav.get(0) != null) {
        }
        // Only the first favourite number is shown; when numbers_fav is empty, sipUserText is not
        // set in this call.
        if (contact.numbers_fav.size() > 0 && contact.numbers_fav.get(0) != null)
            holder.sipUserText.setText(contact.numbers_fav.get(0).number);

        // Without a photo, the avatar is a TextDrawable that GlobalClass's name_image builds from
        // split_word applied to the name.
        if (contact.photo != null) {
            holder.contactImage.setImageBitmap(contact.photo);
        } else {
            String firstWord = globalClass.split_word(label);

            TextDrawable image = globalClass.name_image(firstWord);

            holder.contactImage.setImageDrawable(image);
        }


        // The bounds check is always true for a position RecyclerView just passed in, but it still
        // guards bind against an out-of-range index.
        if (contacts != null && position >= 0 && position < contacts.size()) {
            holder.bind(contact);
        }

    }

    /**
     * Returns the first row whose name starts with the section's character, falling back to
     * earlier sections when none match. Example: section 3 is 'C'. With no C names, the loop tries
     * 'B', then 'A', then section 0, which matches a leading digit 0 to 9. If nothing matches at
     * all, it returns 0.
     */
    @Override
    public int getPositionForSection(int section) {

        while (section >= 0) {
            for (int i = 0; i < getItemCount(); i++) {

                String names = contacts.get(i).name;

                if (section == 0) {
                    // For numeric section
                    for (int j = 0; j <= 9; j++) {
                        if (StringMatcher.match(
                                String.valueOf(names.charAt(0)).toUpperCase(),
                                String.valueOf(j).toUpperCase()))
                            return i;
                    }
                } else {
                    if (StringMatcher.match(String
                                    .valueOf(names.charAt(0)).toUpperCase(),
                            String.valueOf(mSections.charAt(section))
                                    .toUpperCase()))
                        return i;
                }

            }
            section--;
        }
        return 0;
    }

    /**
     * Every position reports section 0, whatever its letter.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Produces 27 single-character strings, one per character of mSections, in the same order that
     * getPositionForSection indexes them.
     */
    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }


    /**
     * Implemented by the host; ViewHolder.onClick calls it for clicks on the whole item view, but
     * only when listener is set.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Popup for one contact that offers call and delete; both choices are only broadcast, so the
     * receiver does the actual work.
     */
    public class CustomDialogClass extends Dialog implements
            View.OnClickListener {

        public Dialog dialog;
        public TextView btn_delete, btn_call;
        public Context context;
        Contact contact;
        int position = 0;

        public CustomDialogClass(Context context, Contact contact, int pos) {
            super(context);
            this.context = context;
            this.contact = contact;
            position = pos;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            TextView title = (TextView) findViewById(R.id.txttile);
            title.setText(contact.name);

            // The adapter-wide deleteNumber and deleteName are written only when the contact has a
            // favourite number. Otherwise they keep the values left by an earlier dialog, and
            // onClick sends those.
            if (contact.numbers_fav.size() > 0 && contact.numbers_fav.get(0) != null) {
                deleteNumber = contact.numbers_fav.get(0).number;
                deleteName = contact.name;
            }

            btn_call = (TextView) findViewById(R.id.btn_call);
            btn_delete = (TextView) findViewById(R.id.btn_delete);

            btn_call.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both buttons use the same action string and differ only in the "action" extra,
            // "call" or "delete". Any click reaching here dismisses the dialog.
            switch (v.getId()) {
                case R.id.btn_call:
                    Intent intent_call = new Intent();
                    intent_call.setAction("com.calrevel.mobiledialer.phone.favourite.make_call");
                    intent_call.putExtra("action", "call");
                    intent_call.putExtra("number", deleteNumber);
                    intent_call.putExtra("name", deleteName);
                    ctx.sendBroadcast(intent_call);
                    break;

                case R.id.btn_delete:
                    Intent intent = new Intent();
                    intent.setAction("com.calrevel.mobiledialer.phone.favourite.make_call");
                    intent.putExtra("action", "delete");
                    intent.putExtra("number", deleteNumber);
                    intent.putExtra("name", deleteName);
                    ctx.sendBroadcast(intent);
                    break;

                default:

                    break;
            }
            dismiss();
        }
    }

    // Viewholder class
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout sectionLayout;
        LinearLayout contentLayout;
        TextView contactNameText;
        TextView sipUserText;
        TextView alphaText;
        String displayedName;
        ImageView contactImage, favIcon, detailsIcon;
        View alphaSeparator;
        RelativeLayout deleteLayout;
        private SwipeRevealLayout swipeview;

        /**
         * The views are looked up once per inflated row. displayedName captures the layout's text
         * before any binding, so it never shows a contact's name.
         */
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
            deleteLayout = (RelativeLayout) view.findViewById(R.id.delete_layout);
            favIcon = (ImageView) view.findViewById(R.id.idFav);
            detailsIcon = (ImageView) view.findViewById(R.id.idFav12);

            displayedName = contactNameText.getText().toString();

            view.setOnClickListener(this);
            sectionLayout.setVisibility(View.VISIBLE);
        }


        // bind method implementation

        public void bind(final Contact contact) {
            // set various UI components in a list item view according to the content of current Contact object


            swipeview.close(true);

            // adapterPosition and id are read but not used; number comes from contact.numbers, not
            // numbers_fav, and is only logged.
            int adapterPosition = getAdapterPosition();
            String id = contact.id;
            String name = contact.name;

            String number = "";
            if (contact.numbers.size() > 0 && contact.numbers.get(0) != null)
                number = contact.numbers.get(0).number;

            System.out.println("Contacts getName : " + name);
            System.out.println("Contacts getPhNo : " + number);

            // Reloaded on each bind so that favourite removals made in other rows, or stored
            // elsewhere, are picked up before this row's click handler uses the list.
            if (globalClass.getFavContactList(ctx) != null) {
                favContactIds = globalClass.getFavContactList(ctx);
            }

            favIcon.setImageResource(R.drawable.imgfav);

            // Removing a favourite swaps the icon, deletes the id and saves the list. If ids
            // remain, the row is removed at the position captured before the change. If it was the
            // last id, the saved list is set to null and flag "3" is broadcast instead, and the
            // row stays in the adapter.
            favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    swipeview.close(true);

                    if (favContactIds != null) {
                        int listposition = getAdapterPosition();
                        favIcon.setImageResource(R.drawable.imgunfav);
                        favContactIds.remove(contact.id);
                        globalClass.setFavContactList(ctx, favContactIds);

                        if (favContactIds.size() > 0) {
                            notifyItemChanged(getAdapterPosition());
                            notifyDataSetChanged();
                            contacts.remove(listposition);
                            // Removing by object keeps the unfiltered source in step when contacts
                            // is a filtered copy; when both fields reference the same list, the
                            // contact is already gone by then.
                            mFavContactFilterArray.remove(contact);
                            notifyItemRemoved(listposition);
                        } else {
                            globalClass.setFavContactList(ctx, null);

                            Intent intent = new Intent();
                            intent.setAction("com.calrevel.mobiledialer.fav_contact.no_record_found");
                            intent.putExtra("flag", "3");
                            ctx.sendBroadcast(intent);
                        }
                    }
                }
            });

            detailsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swipeview.close(true);

                    // Opens the system contact page by appending the id to the Contacts content
                    // URI. FLAG_ACTIVITY_NEW_TASK lets the start work even when ctx is not an
                    // Activity.
                    Intent share = new Intent(Intent.ACTION_VIEW);
                    share.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.id)));
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(share);
                }
            });

            // Each bind creates a new listener that captures this row's contact, so the dialog
            // always shows the contact bound most recently to the row.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("Listitem click called");
                    clickedPosition = getAdapterPosition();
                    CustomDialogClass cd = new CustomDialogClass(ctx, contact,clickedPosition);
                    cd.show();

                }
            });

        }

        /**
         * Forwards clicks on the root item view to the host listener, with the position taken from
         * getPosition.
         */
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(v, getPosition());
        }
    }


}
