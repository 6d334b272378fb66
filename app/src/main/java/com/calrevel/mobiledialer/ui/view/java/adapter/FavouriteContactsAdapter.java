/*
 * Shows favourite contacts in a RecyclerView. Each row is a map holding a contact id, a name, a
 * number (under "duration"), a favourite flag and an optional Base64 photo. onBindViewHolder draws
 * a row, with a letter header when its initial differs from the row above, then calls the holder's
 * bind() to wire the star, view-contact and row-tap handlers. Toggling the star writes the flag to
 * a database table named in shared preferences and drops the row from the list. Tapping a row
 * opens CustomDialogClass, which broadcasts call or delete requests. ValueFilter searches
 * mStringFilterList and swaps its result into Books, which binding and the section index read.
 */
package com.calrevel.mobiledialer.ui.view.java.adapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.db.DatabaseHelper;
import com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.favcontactfragment.FavContacts;

import in.myinnos.alphabetsindexfastscrollrecycler.utilities_fs.StringMatcher;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavouriteContactsAdapter extends RecyclerView.Adapter<FavouriteContactsAdapter.ViewHolder> implements SectionIndexer {

    public OnItemClickListener listener;
    public TextView txtname, txttype, txtnum, alpha;
    public Bitmap mIcon2, mIcon1;


    public String[] favstar1;
    private FavContacts fav;
    public LinearLayout header;
    public ViewHolder holder;
    public View view;
    private LayoutInflater mInflater;
    private ValueFilter valueFilter;
    /**
     * Rows currently shown. getItemCount, binding and the section index all read this list, and
     * publishResults or addData replace it outright.
     */
    private ArrayList<HashMap<String, Object>> Books;
    /**
     * Keeps the list object passed to the constructor; no other member of the adapter reads it.
     */
    private ArrayList<HashMap<String, Object>> MyBooks;
    /**
     * Base list that ValueFilter searches. Right after construction it is the same list object as
     * Books, so a removal through either name changes both until a filter result or addData swaps
     * Books.
     */
    private ArrayList<HashMap<String, Object>> mStringFilterList;
    /**
     * Number from the dialog whose onCreate ran most recently. These fields are shared by every
     * CustomDialogClass, so opening another dialog overwrites them.
     */
    public String delsipnumber = "";
    public String delnumber = "";
    /**
     * elapsedRealtime of the last accepted call tap. It is kept on the adapter, so the one-second
     * guard spans separate dialogs.
     */
    private long lastClickTime = 0;
    public int i = 0;
    public int flag = 0, pos = 0, favflag = 0;
    public Context ctx;
    String tableName, pendingNumber = "";
    public static final String CONTACTKEY = "contactname";
    /**
     * Map key that holds the phone number; the row shows it and the call broadcast sends it.
     */
    public static final String CONTACTNumber = "duration";
    DatabaseHelper databaseHelper;
    HashMap<String, Integer> positionMap;
    GlobalClass globalClass;

    private ArrayList<Integer> mSectionPositions;


    private List<String> mDataArray;
    /**
     * Section letters for the fast-scroll index; position 0, '#', stands for names that begin with
     * a digit.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public String server_ip = "";


    private int lastPosition = -1;

    /**
     * Holds the swipe-layout states that saveStates and restoreStates carry through a Bundle.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    public LayoutInflater inflate;

    public FavouriteContactsAdapter(ArrayList<HashMap<String, Object>> books, Context context,
                                    String tablename, List<String> data) {
        ctx = context;
        MyBooks = books;
        // Each name is compared with itself, so every row is copied in order into rows. With two
        // or more rows, Books thus becomes a new list apart from the caller's; with zero or one it
        // stays the caller's list. Every row but the last needs a non-null contact name for
        // toString.
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        mDataArray = data;
        if (books.size() > 1) {
            for (int i = 0; i < books.size(); i++) {
                if (i != books.size() - 1) {
                    if (books.get(i).get(CONTACTKEY).toString().equals(books.get(i).get(CONTACTKEY).toString())) {
                        rows.add(books.get(i));
                    }
                } else {
                    rows.add(books.get(i));
                }
            }
            books = rows;
        }

        Books = books;
        // Books and the filter base start out as the same list object.
        mStringFilterList = books;

        tableName = tablename;
        mInflater = LayoutInflater.from(context);
        // Used by the star toggle to write the favourite flag.
        databaseHelper = new DatabaseHelper(ctx);
        positionMap = new HashMap<>();
        globalClass = GlobalClass.getInstance();
    }

    /**
     * Holds one row's views. The constructor makes the whole item clickable through onClick, and
     * bind() attaches fresh per-row handlers each time the row is bound.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView contactImage, favIcon, viewContactIcon;
        TextView nameText;
        TextView numberText;
        TextView alphaText;
        LinearLayout deleteLayout;
        LinearLayout sectionLayout;
        LinearLayout contactLayout;
        View separatorView;
        public ImageView info;
        private SwipeRevealLayout swipeview;

        ViewHolder(View itemView) {
            super(itemView);
            sectionLayout = itemView.findViewById(R.id.section1);
            separatorView = itemView.findViewById(R.id.cont_alpha_seperator1);

            nameText = itemView.findViewById(R.id.contactEntryText1);
            numberText = itemView.findViewById(R.id.textSipUser1);
            alphaText = itemView.findViewById(R.id.alpha1);
            contactImage = itemView.findViewById(R.id.contact_image1);
            swipeview = itemView.findViewById(R.id.swipelayout1);
            deleteLayout = itemView.findViewById(R.id.delete_layout1);
            contactLayout = itemView.findViewById(R.id.linearLayout31);
            favIcon = itemView.findViewById(R.id.idFav1);
            viewContactIcon = itemView.findViewById(R.id.idFav11);
            itemView.setOnClickListener(this);
            sectionLayout.setVisibility(View.VISIBLE);

        }
        public void bind() {
            // Closes any swipe left open by the row that last used this recycled view.
            swipeview.close(true);

            // The handlers below capture the id, name and number read here, so they act on this
            // contact even if Books shifts later.
            final int pos = getAdapterPosition();
            final String contactId = (String) Books.get(pos).get("contactid");
            final String contactName = (String) Books.get(pos).get("contactname");
            System.out.println("getName : " + contactName);
            final String duration = (String) Books.get(pos).get("duration");
            System.out.println("getPhNo : " + duration);

            favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read again at click time, because rows may have moved or
                    // been removed since binding.
                    final int pos = getAdapterPosition();
                    favIcon = v.findViewById(R.id.idFav1);

                    getContactIdFromNumber(ctx, duration);

                    // A fresh map replaces the row instead of editing the old one. Books.set then
                    // returns the old map, so it can be found in the filter base list. The new map
                    // carries no contactImage.
                    HashMap<String, Object> newRow = new HashMap<>();
                    newRow.put("contactid", contactId);
                    newRow.put("contactname", contactName);
                    newRow.put("duration", duration);

                    String contactfav = (String) Books.get(pos).get("contactfav");
                    String contact_fav;
                    System.out.println("add click fav " + contactfav);

                    // Flips the stored flag: "1" becomes "0" and any other value becomes "1". The
                    // row must carry a contactfav value.
                    if (contactfav.equals("1")) {
                        contact_fav = "0";
                        newRow.put("contactfav", "0");
                        favIcon.setImageResource(R.drawable.imgunfav);
                        notifyItemChanged(getAdapterPosition());
                        notifyDataSetChanged();
                    } else {
                        contact_fav = "1";
                        newRow.put("contactfav", "1");
                        favIcon.setImageResource(R.drawable.imgfav);
                        notifyItemChanged(getAdapterPosition());
                        notifyDataSetChanged();
                    }
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                    // The table name is read from shared preferences under "dynamic table name",
                    // falling back to "allcontact".
                    String dyntablename = preferences.getString("dynamic table name", "allcontact");
                    // Each value goes through quoteSql. String.valueOf turns a null contactId into
                    // the text null before quoting.
                    databaseHelper.updatedata("UPDATE " + quoteSql(dyntablename) + " SET fav=" + quoteSql(contact_fav) + " where contact_id=" + quoteSql(String.valueOf(contactId)));
                    HashMap<String, Object> oldRow = Books.set(pos, newRow);
                    notifyItemChanged(getAdapterPosition());
                    notifyDataSetChanged();
                    // The row leaves the favourites list whichever way the flag went, right after
                    // its map was replaced, and leaves the filter's base list during a search too.
                    Books.remove(pos);
                    mStringFilterList.remove(oldRow);
                    notifyItemRemoved(pos);
                    // Once the last favourite is gone, a broadcast with favnumber "0" tells
                    // listeners the list is empty.
                    if (Books.size()==0)
                    {
                        Intent intent = new Intent();
                        intent.setAction("com.calrevel.mobiledialer.phone.fav_data");
                        intent.putExtra("favnumber", "0");
                        ctx.sendBroadcast(intent);
                    }


                }
            });

            // The star image follows the stored flag: "1" shows imgfav and any other value shows
            // imgunfav.
            String getfavicon = (String) Books.get(pos).get("contactfav");

            favIcon.setImageResource(getfavicon.equals("1") ? R.drawable.imgfav : R.drawable.imgunfav);

            if (getfavicon.equals("1")) {
                favIcon.setImageResource(R.drawable.imgfav);
            } else {
                favIcon.setImageResource(R.drawable.imgunfav);
            }
            viewContactIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("inside fav on click");
                    Intent contactViewIntent = new Intent(Intent.ACTION_VIEW);
                    // Opens the contact's entry by its id under Contacts.CONTENT_URI.
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-Activity context.
                    contactViewIntent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)));
                    contactViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(contactViewIntent);
                }
            });

            // list ends up holding every row of Books in order, as they stood at bind time. The
            // row-tap dialog reads from this snapshot, indexed by the adapter position at tap
            // time.
            final ArrayList<HashMap<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < Books.size(); i++) {
                if (Books.get(i).get(CONTACTKEY).toString().equals(getBooks().get(i).get(CONTACTKEY).toString())) {
                    list.add(Books.get(i));
                }
            }
            contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("Listitem click called");
                    int pos = getAdapterPosition();
                    CustomDialogClass cdd = new CustomDialogClass(ctx, list, pos);
                    cdd.show();
                }
            });

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The listener is optional; without one, taps on the item view do nothing here.
                int position = getPosition();
                listener.onItemClick(v, position);
            }
        }
    }

    /**
     * Dialog for a tapped row. It shows the name and offers call and delete, each sent as a
     * broadcast with action com.calrevel.mobiledialer.phone.favourite.make_call rather than
     * handled in the adapter.
     */
    public class CustomDialogClass extends Dialog implements View.OnClickListener {

        public Context context;
        public Dialog dialog;
        public TextView btn_call, btn_delete;
        ArrayList<HashMap<String, Object>> contacts;
        int position = 0;

        public CustomDialogClass(Context context, ArrayList<HashMap<String, Object>> list, int pos) {
            super(context);
            this.context = context;
            contacts = list;
            position = pos;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.custom_dialog);
            TextView txtsaveasvalue = findViewById(R.id.txttile);
            txtsaveasvalue.setText(contacts.get(position).get(CONTACTKEY).toString());
            // The number is stored on the adapter fields, which onClick reads when a button is
            // pressed.
            delsipnumber = delnumber = contacts.get(position).get("duration").toString();

            btn_call = findViewById(R.id.btn_call);
            btn_delete = findViewById(R.id.btn_delete);

            btn_call.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent newsend;


            switch (v.getId()) {
                // Delete sends the tapped position and the number; the broadcast's receiver
                // decides what to remove.
                case R.id.btn_delete:
                    newsend = new Intent();
                    newsend.setAction("com.calrevel.mobiledialer.phone.favourite.make_call");
                    newsend.putExtra("action", "delete");
                    newsend.putExtra("favposition", position);
                    newsend.putExtra("favnumber", delsipnumber);
                    ctx.sendBroadcast(newsend);
                    break;
                case R.id.btn_call:
                    // ignore repeated taps within one second
                    if (SystemClock.elapsedRealtime() - lastClickTime <= 1000) {
                        dismiss();
                        return;
                    }
                    // Example: an accepted tap at 5000 ms stores 5000. A tap at 5600 ms in any
                    // dialog is within 1000 ms and only dismisses, while one at 6100 ms goes
                    // through.
                    lastClickTime = SystemClock.elapsedRealtime();
                    newsend = new Intent();
                    newsend.setAction("com.calrevel.mobiledialer.phone.favourite.make_call");
                    newsend.putExtra("action", "call");
                    newsend.putExtra("number", delsipnumber);
                    ctx.sendBroadcast(newsend);

                    break;
                default:
                    break;
            }
            // Both buttons, and any other view routed here, close the dialog after acting.
            dismiss();
        }
    }

    public void SetOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Makes a SQL string literal by doubling each single quote and wrapping the result in quotes,
     * so O'Neil becomes 'O''Neil'. value must not be null.
     */
    private static String quoteSql(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_contact_entry, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final String contactName = (String) Books.get(position).get(CONTACTKEY);
        // Tags the delete area with its row position so a handler can tell which row it belongs
        // to.
        holder.deleteLayout.setTag(position);
        String contactfav = (String) Books.get(position).get("contactfav");
        // Header and separator are reset to visible first, because a recycled holder may have had
        // them hidden.
        holder.separatorView.setVisibility(View.VISIBLE);
        holder.sectionLayout.setVisibility(View.VISIBLE);


        // The header shows only on a row whose upper-cased initial differs from the previous
        // row's. For example, "bob" after "Alice" compares B with A and shows "   B", while "Ben"
        // after "bob" hides the header and the separator. Names must be non-empty.
        char label = contactName.toUpperCase().charAt(0);
        if (position == 0) {
            setSection(holder, contactName);
        } else {
            String preLabel = (String) Books.get(position - 1).get(CONTACTKEY);
            if (label != preLabel.toUpperCase().charAt(0)) {
                setSection(holder, contactName);
            } else {
                holder.sectionLayout.setVisibility(View.GONE);
                holder.separatorView.setVisibility(View.GONE);

            }
            if (contactName.equals(preLabel)) {
                System.out.println("Contact myListadapter label : " + contactName + " " + "Pre label : " + preLabel);
                holder.contactImage.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.numberText.setVisibility(View.VISIBLE);

            } else {
                holder.contactImage.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.numberText.setVisibility(View.VISIBLE);
            }
        }

        final String number = (String) Books.get(position).get(CONTACTNumber);
        holder.nameText.setText(contactName);
        holder.numberText.setText(number);
        String contactImage = (String) Books.get(position).get("contactImage");
        // A stored Base64 photo is used when it decodes. Otherwise GlobalClass builds a
        // TextDrawable from the name.
        Bitmap contactimagebit = StringToBitMap(contactImage);
        if (contactimagebit != null) {
            holder.contactImage.setImageBitmap(contactimagebit);
        } else {
            String envelop = globalClass.split_word(contactName);
            TextDrawable name_image = globalClass.name_image(envelop);
            holder.contactImage.setImageDrawable(name_image);
        }
        // bind runs only for a position inside Books.
        if (Books != null && position >= 0 && position < Books.size())
            holder.bind();
    }

    @Override
    public int getItemCount() {
        return Books.size();
    }

    /**
     * Decodes Base64 text, then image bytes. Any exception, including one from a null or malformed
     * string, yields null, and BitmapFactory itself returns null for bytes that hold no image.
     */
    public Bitmap StringToBitMap(String image) {
        Bitmap bitmap = null;
        try {
            byte[] encodeByte = Base64.decode(image, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }

        return bitmap;


    }

    // getcontact id from number
    public String getContactIdFromNumber(Context context, String contactNumber) {

        String phoneContactID = null;
        Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber)), new String[]{PhoneLookup._ID}, null, null, null);
        if (contactLookupCursor != null) {
            while (contactLookupCursor.moveToNext()) {
                phoneContactID = contactLookupCursor.getString(contactLookupCursor.getColumnIndexOrThrow(PhoneLookup._ID));
                System.out.println("contactMatch id: " + phoneContactID);
            }

            contactLookupCursor.close();
        }

        return phoneContactID;
    }

    /**
     * Returns the _ID of the first row matching the number, or null when no row matches.
     */
    public Long getID(String number, Context c) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = c.getContentResolver().query(uri, new String[]{PhoneLookup._ID}, null, null, null);
        Long person = null;
        while (cursor.moveToNext()) {
            person = cursor.getLong(cursor.getColumnIndex(PhoneLookup._ID));
            break;
        }
        cursor.close();
        return person;
    }

    /**
     * Returns the phone TYPE column of the first row matching the number, or 0 when none matches.
     */
    public int gettype(String number, Context c) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = c.getContentResolver().query(uri, new String[]{PhoneLookup.TYPE}, null, null, null);
        while (cursor.moveToNext()) {
            return cursor.getInt(cursor.getColumnIndex(PhoneLookup.TYPE));
        }
        return 0;
    }

    public Object getItem(int position) {
        return Books.get(position);
    }

    /**
     * Replaces only Books, so a later search still runs over the old filter base. No change
     * notification is sent.
     */
    public void addData(ArrayList<HashMap<String, Object>> list) {
        Books = list;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when rows above it are removed.
        return position;
    }


    /**
     * One ValueFilter is created on first use and then reused.
     */
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    public ArrayList<HashMap<String, Object>> getBooks() {
        return Books;
    }

    // image get with number
    public void getNameFromNumber(String userName, String number, ImageView numberBeginingImage) {
        Bitmap photo = getContactPhoto(number);
        if (photo == null) {
            String envelop = globalClass.split_word(userName);
            TextDrawable name_image = globalClass.name_image(envelop);
            numberBeginingImage.setImageDrawable(name_image);
        } else {
            numberBeginingImage.setImageBitmap(photo);

        }

    }


    @Override
    public Object[] getSections() {
        // Returns 27 one-character sections: '#' followed by A to Z.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Iterate over the sections in reverse order to find the section with the largest position that is not greater than requested section.
        for (int i = section; i >= 0; i--) {
            // For each candidate section, every row is scanned from the top and the first match is
            // returned, so one call may make up to 27 passes over the list. For example, asking
            // for 'C' with no C names falls back to 'B' and returns the first B row. If nothing
            // down to '#' matches, the result is 0.
            for (int j = 0; j < getItemCount(); j++) {
                HashMap<String, Object> item = (HashMap<String, Object>) getItem(j);
                String name = (String) item.get(CONTACTKEY);

                // Section 0 ('#') matches names whose first character pairs with a digit 0 to 9
                // under StringMatcher.match.
                if (i == 0) {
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
        return 0; // Default to start.
    }

    @Override
    public int getSectionForPosition(int pos) {
        // Always 0; fast scrolling here relies only on getPositionForSection.
        return 0;
    }

    //scroll indexer
    private void setSection(ViewHolder holder, String label) {
        // Writes three spaces followed by the upper-cased first letter; label must not be empty.
        holder.alphaText.setText("   " + label.substring(0, 1).toUpperCase());
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Case-insensitive substring match on the name, so "an" keeps "Anna" and "Brian". An
            // empty or null query returns the base list object itself, which makes Books and
            // mStringFilterList one list again.
            if (constraint != null && constraint.length() > 0) {
                List<HashMap<String, Object>> filterList = new ArrayList<>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    String mNames = (String) mStringFilterList.get(i).get(CONTACTKEY);
                    mNames = mNames.toLowerCase();
                    constraint = constraint.toString().toLowerCase();
                    if (mNames.contains(constraint)) {
                        filterList.add(mStringFilterList.get(i));
                    }

                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Books is replaced by the result list and the whole RecyclerView is redrawn.
            Books = (ArrayList<HashMap<String, Object>>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Writes binderHelper's swipe states into outState; restoreStates reads them back from a later
     * Bundle.
     */
    public void saveStates(Bundle outState) {
        binderHelper.saveStates(outState);
    }


    public void restoreStates(Bundle inState) {
        binderHelper.restoreStates(inState);
    }

    /**
     * Finds the first contact matching the phone number, builds its contact URI, and decodes the
     * photo stream that the contacts provider opens for it. Returns null when no contact matches
     * or the contact has no photo.
     */
    public Bitmap getContactPhoto(String phone) {
        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Uri photoUri = null;

        ContentResolver cr = ctx.getContentResolver();
        Cursor contact = cr.query(phoneUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);

        if (contact.moveToFirst()) {
            long userId = contact.getLong(contact.getColumnIndex(ContactsContract.Contacts._ID));
            photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
        }
        if (contact != null) {
            try {
                contact.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (photoUri != null) {
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, photoUri);
            if (input != null) {
                return BitmapFactory.decodeStream(input);
            }
        }


        return null;
    }

}
