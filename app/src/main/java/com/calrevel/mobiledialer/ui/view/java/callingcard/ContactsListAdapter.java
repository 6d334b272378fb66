/*
 * Shows contact rows (name, number, and a contact photo or a drawable built from the name) under
 * alphabetical section headers, with search filtering and fast-scroll section lookup. The
 * constructor collapses runs of consecutive rows that share a name. The resulting list is both the
 * displayed list Books and the unfiltered source handed to ValueFilter. Filter results replace
 * Books and refresh the view. Each bind looks up a photo for the row's number in the contacts
 * provider. Tapping a row's layout opens CallingCard or MakeCall with that number, chosen by
 * layoutType, and finishes the host activity.
 */
package com.calrevel.mobiledialer.ui.view.java.callingcard;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.db.DatabaseHelper;
import com.calrevel.mobiledialer.ui.view.kotlin.callingcard.CallingCard;
import com.calrevel.mobiledialer.ui.view.kotlin.callingcard.MakeCall;
import com.pkmmte.view.CircularImageView;

import in.myinnos.alphabetsindexfastscrollrecycler.utilities_fs.StringMatcher;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsListAdapter extends RecyclerView.Adapter<ContactsListAdapter.ViewHolder> implements SectionIndexer {
    /**
     * Map keys for each row: CONTACTKEY holds the display name and CONTACTNumber holds the phone
     * number, despite its string value.
     */
    public static final String CONTACTKEY = "contactname";
    public static final String CONTACTNumber = "duration";
    public TextView alpha;
    public LinearLayout header;
    public View view;
    public ViewHolder holder;
    private ArrayList<HashMap<String, Object>> Books;
    private ArrayList<HashMap<String, Object>> mStringFilterList;
    private ValueFilter valueFilter;
    String screen, layoutType;
    public boolean popupval;
    public Context ctx;
    public OnItemClickListener listener;
    public int counter = 0;
    public int flag = 0;
    public int pos = 0;
    DatabaseHelper dbHelper;
    public Bitmap mIcon1, mIcon2;
    public LayoutInflater inflate;
    HashMap<String, Integer> contactIndexCache;
    GlobalClass globalClass;
    int clickedPosition;
    /// Swipe Layout
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    /**
     * Section 0 ('#') stands for names starting with a digit and sections 1 to 26 for letters A to
     * Z, so getSections and getPositionForSection share these indexes.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private ArrayList<Integer> mSectionPositions;
    private LayoutInflater mInflater;
    private ArrayList<HashMap<String, Object>> items;
    private ArrayList<HashMap<String, Object>> suggestions;
    private List<String> mDataArray;

    // Constructor
    public ContactsListAdapter(ArrayList<HashMap<String, Object>> books, Context context, String screen, List<String> mDataArray, boolean popupval, String layoutType) {
        ctx = context;
        Books = books;
        ArrayList<HashMap<String, Object>> passingArray = new ArrayList<>();
        this.mDataArray = mDataArray;
        this.layoutType = layoutType;
        // Keeps a row only if the next row's name differs, and always keeps the last row, so each
        // run of equal consecutive names keeps only its last entry: names A, A, B become the
        // second A and B. Lists of zero or one row are kept as given.
        if (books.size() > 1) {
            for (int j = 0; j < books.size(); j++) {
                if (j != books.size() - 1) {
                    if (!books.get(j).get(CONTACTKEY).toString().equals(books.get(j + 1).get(CONTACTKEY).toString()))
                        passingArray.add(books.get(j));
                } else {
                    passingArray.add(books.get(j));
                }
            }
            // passingArray is a new list, so the caller's list is left as it was. When the list
            // has one row or none, Books is the caller's list itself.
            books = passingArray;
        }
        Books = books;
        // Storing all parsed Contact list in another array list
        mStringFilterList = books;
        this.screen = screen;
        mInflater = LayoutInflater.from(context);
        dbHelper = new DatabaseHelper(ctx);
        contactIndexCache = new HashMap<>();
        this.popupval = popupval;
        globalClass = GlobalClass.getInstance();
    }

    private void setSection(ViewHolder holder, String name) {
        // The header shows the name's first character in upper case, with three leading spaces.
        // The name must not be empty, or substring throws.
        holder.alphaText.setText("   " + name.substring(0, 1).toUpperCase());
    }

    // Clicklistener for adapter
    public void SetOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    public void addData(ArrayList<HashMap<String, Object>> contacts) {
        // Swaps the displayed list without calling notifyDataSetChanged and without changing the
        // filter source, so the next search still starts from the constructor's list.
        Books = contacts;
    }

    public ArrayList<HashMap<String, Object>> getBooks() {
        return Books;
    }

    public String getContactIdFromNumber(Context context, String contactNumber) {
        contactNumber = Uri.encode(contactNumber);
        String contactId = null;

        Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contactNumber), new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (contactLookupCursor != null) {
            // The loop keeps overwriting contactId, so the last matching row wins. The method
            // returns null when nothing matches or the query gives no cursor.
            while (contactLookupCursor.moveToNext()) {
                contactId = contactLookupCursor.getString(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                System.out.println("contactMatch id: " + contactId);
            }

            contactLookupCursor.close();
        }
        return contactId;
    }

    // get contact photo from number
    public Bitmap getContactPhoto(String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        ContentResolver contentResolver = ctx.getContentResolver();
        Cursor cursor = contentResolver.query(uri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        Uri contactUri = null;
        // Only the first match is used. Its _ID builds the Contacts URI that the photo stream is
        // opened from. The result is null when the number matches no contact or the contact has no
        // photo.
        if (cursor.moveToFirst()) {
            long userId = cursor.getLong(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
        }
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap photo = null;
        if (contactUri != null) {
            InputStream input = ContactsContract.Contacts
                    .openContactPhotoInputStream(contentResolver, contactUri);
            if (input != null) {
                photo = BitmapFactory.decodeStream(input);
            }
        }
        return photo;
    }

    public Filter getFilter() {
        // Created once and reused, so every later search filters the same source list.
        if (valueFilter == null) {
            valueFilter = new ValueFilter(mStringFilterList, this);
        }
        return valueFilter;
    }

    /**
     * Getting ID from number
     *
     * @param phNumber
     * @param context
     */
    public Long getID(String phNumber, Context context) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phNumber));
        Cursor mapCursor = context.getContentResolver().query(contactUri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        // Returns the _ID of the first match, or null if there is none. The finally block closes
        // the cursor even on the early return.
        try {
            while (mapCursor.moveToNext())
                return mapCursor.getLong(mapCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            return null;
        } finally {
            mapCursor.close();
        }
    }

    public Object getItem(int position) {
        return Books.get(position);
    }

    @Override
    public int getItemCount() {
        return Books == null ? 0 : Books.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when filtering reorders or removes rows.
        return position;
    }

    // show the contact photo for the number, or a name image if there is none
    public void getNameFromNumber(String name, String phoneNumber, ImageView contactImage) {
        // Runs a contacts provider query for every bind. With no photo, it falls back to a
        // drawable that GlobalClass builds from the name.
        Bitmap contactFromNumber = getContactPhoto(phoneNumber);
        if (contactFromNumber == null) {
            String splitedChar = globalClass.split_word(name);
            contactImage.setImageDrawable(globalClass.name_image(splitedChar));
        } else
            contactImage.setImageBitmap(contactFromNumber);
    }

    @Override
    public int getPositionForSection(int section) {
        // Starting at the requested section and stepping down toward 0, returns the first row
        // whose first character matches that section. Example: asking for 'C' (index 3) with no C
        // names tries B, then A, then digits, and returns 0 if nothing matches. Every name must be
        // non-empty for charAt(0).
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getItemCount(); j++) {
                String name = (String) ((HashMap) getItem(j)).get("contactname");
                if (i == 0) {
                    // Section 0 has no letter of its own, so it matches a row starting with any
                    // digit from 0 to 9.
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(name.charAt(0)).toUpperCase(), String.valueOf(k).toUpperCase()))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(name.charAt(0)).toUpperCase(), String.valueOf(mSections.charAt(i)).toUpperCase()))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Yields 27 one-character labels in the same order as mSections.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * Getting the number type from number
     */
    public int gettype(String phNumber, Context context) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phNumber));
        Cursor mapCursor = context.getContentResolver().query(contactUri, new String[]{ContactsContract.PhoneLookup.TYPE}, null, null, null);
        // Stays 0 when the number matches no contact. Otherwise it is the TYPE column of the first
        // match.
        int type = 0;
        if (mapCursor.moveToNext())
            type = mapCursor.getInt(mapCursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
        mapCursor.close();
        return type;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String name = (String) Books.get(position).get(CONTACTKEY);
        String imageval = (String) Books.get(position).get("contactfav");
        // Holders are recycled, so every view is made visible again before this row decides what
        // to hide.
        holder.alphaSeparator.setVisibility(View.VISIBLE);
        holder.sectionLayout.setVisibility(View.VISIBLE);
        holder.contactImage.setVisibility(View.VISIBLE);
        holder.nameText.setVisibility(View.VISIBLE);
        char fc = name.toUpperCase().charAt(0); // first character of contact
        // A header is shown for the first row, and for any row whose upper-cased first character
        // differs from the row above. "adam" after "Alice" shares 'A', so its header and separator
        // are hidden.
        if (position == 0) {
            setSection(holder, name);
        } else { // not the first contact
            String preName = (String) Books.get(position - 1).get(CONTACTKEY);
            char pc = preName.toUpperCase().charAt(0); // first character of previous contact
            if (fc != pc) { // first character not matched
                setSection(holder, name);
            } else { // first character matched
                holder.sectionLayout.setVisibility(View.GONE);
                holder.alphaSeparator.setVisibility(View.GONE);
            }
            // A row whose name equals the previous row's shows only the number, so repeated names
            // read as extra numbers under one contact.
            if (name.equals(preName)) {
                holder.contactImage.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.GONE);
                holder.numberText.setVisibility(View.VISIBLE);
            } else {
                holder.contactImage.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.numberText.setVisibility(View.VISIBLE);
            }
        }
        String numbervalue = (String) Books.get(position).get(CONTACTNumber);
        holder.nameText.setText(name);
        holder.numberText.setText(numbervalue);
        getNameFromNumber((String) Books.get(position).get(CONTACTKEY), (String) Books.get(position).get(CONTACTNumber), holder.contactImage);
        // bind is called only while position is inside the current list.
        if (Books != null && position >= 0 && position < Books.size())
            holder.bind();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The row is inflated with the parent's layout params but not attached, since RecyclerView
        // attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_list_row, parent, false);
        return new ViewHolder(view);
    }

    // To maintain swipe irrespective of scrolling of listview
    public void restoreStates(Bundle inState) {
        // Delegates to ViewBinderHelper, which keeps swipe open or closed state in the given
        // Bundle.
        binderHelper.restoreStates(inState);
    }

    public void saveStates(Bundle outState) {
        binderHelper.saveStates(outState);
    }

    // Interface where retrive the adapter position while user click in a particular listitem
    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    public class ValueFilter extends Filter {
        ContactsListAdapter adapter;
        private ArrayList<HashMap<String, Object>> mfilterList;

        // Constructor for getting search keyword string and total exist list
        public ValueFilter(ArrayList<HashMap<String, Object>> filterList, ContactsListAdapter adapter) {
            this.adapter = adapter;
            this.mfilterList = filterList;
        }

        /**
         * Matching is case-insensitive on the name, and it also compares the lowered search text
         * against the raw number. A row matching both is added once.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Per the Filter contract, this runs on a worker thread, and publishResults later
            // applies the result on the UI thread.
            FilterResults results = new FilterResults();
            // Checking the search text is empty or not
            if (constraint != null && constraint.length() > 0) {
                ArrayList<HashMap<String, Object>> filterList = new ArrayList<>();
                for (int i = 0; i < mfilterList.size(); i++) {

                    String contactName = (String) mfilterList.get(i).get(CONTACTKEY);
                    String contactNo = (String) mfilterList.get(i).get(CONTACTNumber);

                    String itemName = contactName.toLowerCase();
                    String searchText = constraint.toString().toLowerCase();

                    System.out.println("contactName " + itemName + " char " + searchText);
                    System.out.println("contactNo " + contactNo + " char " + searchText);

                    // Example: searching "55" finds ("Bob", "5550100") through the number even
                    // though the name does not match.
                    if (itemName.contains(searchText)) {
                        filterList.add(mfilterList.get(i));
                    } else if (contactNo.contains(searchText)) {
                        filterList.add(mfilterList.get(i));
                    }
                    // count and values are set only inside the loop. If the source list is empty
                    // and the search is not, values stays null, and Books becomes null in
                    // publishResults. getItemCount then reports 0.
                    results.count = filterList.size();
                    results.values = filterList;
                }
            } else {
                results.count = mfilterList.size();
                results.values = mfilterList;
            }
            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the adapter's displayed list with the filtered one and redraws every row.
            adapter.Books = (ArrayList<HashMap<String, Object>>) results.values;
            notifyDataSetChanged();
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView numberText;
        LinearLayout sectionLayout;
        View alphaSeparator;
        TextView alphaText;
        CircularImageView contactImage;
        RelativeLayout rowLayout;
        private SwipeRevealLayout swipeview;

        ViewHolder(View vi) {
            super(vi);
            sectionLayout = (LinearLayout) vi.findViewById(R.id.section);
            rowLayout = (RelativeLayout) vi.findViewById(R.id.linearLayout1);
            alphaSeparator = vi.findViewById(R.id.cont_alpha_seperator);
            nameText = (TextView) vi.findViewById(R.id.contactEntryText);
            numberText = (TextView) vi.findViewById(R.id.textSipUser);
            alphaText = (TextView) vi.findViewById(R.id.alpha);
            contactImage = (CircularImageView) vi.findViewById(R.id.contact_image);
            // A click on the whole item goes to onClick below. Clicks landing on rowLayout are
            // taken by the listener set in bind instead.
            vi.setOnClickListener(this);
            sectionLayout.setVisibility(View.VISIBLE);
        }

        public void bind() {
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when bound, so it matches
                    // the current contents of Books after filtering.
                    clickedPosition = getAdapterPosition();
                    String getNum = (String) Books.get(clickedPosition).get(CONTACTNumber);
                    String getName = (String) Books.get(clickedPosition).get(CONTACTKEY);
                    System.out.println("Listitem click called : " + getNum);
                    // ctx must be an Activity, because it is cast so the current screen can finish
                    // after the call screen starts. Only "CallingCard" and "MakeCall" start a
                    // screen, and MakeCall also receives the name. Any other layoutType only logs.
                    if (layoutType.equals("CallingCard")) {
                        Intent i = new Intent(ctx, CallingCard.class);
                        i.putExtra("status", "calling_card_no");
                        i.putExtra("number", getNum);
                        ctx.startActivity(i);
                        ((Activity) ctx).finish();
                    } else if (layoutType.equals("MakeCall")) {
                        Intent i = new Intent(ctx, MakeCall.class);
                        i.putExtra("status", "calling_card_no");
                        i.putExtra("number", getNum);
                        i.putExtra("name", getName);
                        ctx.startActivity(i);
                        ((Activity) ctx).finish();
                    } else
                        System.out.println("Error::: layout not getting");
                }
            });
        }

        @Override
        public void onClick(View v) {

            // Nothing happens until SetOnItemClickListener has supplied a listener.
            if (listener != null) {
                listener.onItemClick(v, getPosition());
            }
        }
    }
}
