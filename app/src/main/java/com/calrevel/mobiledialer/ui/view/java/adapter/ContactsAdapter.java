/*
 * Feeds a RecyclerView of contacts, where each entry is a map of string keys (name, number, id,
 * favourite flag and a Base64 photo), and adds an alphabetical section index, text filtering and
 * per-row actions. onBindViewHolder draws a section letter whenever the first letter changes, sets
 * name, number and image, then calls ViewHolder.bind to wire the favourite, view-contact and
 * row-tap handlers. ValueFilter replaces the displayed list Books with its matches and broadcasts
 * whether anything matched. A row tap either broadcasts a dial request or opens CustomDialogClass,
 * which broadcasts call or delete actions using the adapter fields delsipnumber and lastClickTime.
 */
package com.calrevel.mobiledialer.ui.view.java.adapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.db.DatabaseHelper;
import com.pkmmte.view.CircularImageView;

import in.myinnos.alphabetsindexfastscrollrecycler.utilities_fs.StringMatcher;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bridge between recyclerview and view {@link ViewHolder}
 */

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder>
        implements SectionIndexer {
    /**
     * Map key for the display name; section letters, filtering, the favourite toggle and the
     * dialog title all read it.
     */
    public static final String CONTACTKEY = "contactname";
    /**
     * Map key under which each entry's phone number is stored, despite its value; rows, the filter
     * and the dialog read the number from it.
     */
    public static final String CONTACTNumber = "duration";
    public static final String CONTACTBITMAP = "contactBitmap";
    public View view;
    public ViewHolder holder;
    public TextView alpha;
    public LayoutInflater inflate;
    public OnItemClickListener listener;
    DatabaseHelper databaseHelper;
    /**
     * Keeps the list reference passed to the constructor, before the constructor builds its copy.
     */
    private ArrayList<HashMap<String, Object>> MyBooks;
    public int currentIndex = 0;
    public Bitmap mIcon1;
    public Bitmap mIcon2;
    public int flag = 0;
    public int pos = 0;
    private LayoutInflater mInflater;
    private String currentFilter = "";
    public int favflag = 0;
    public TextView txtname;
    public TextView txtnum;
    public TextView txttype;
    public String[] favstar1;
    private List<String> mDataArray;

    String placeholder = "";
    /**
     * The list currently shown; every adapter position indexes into it, and filter results and
     * addData replace it.
     */
    private ArrayList<HashMap<String, Object>> Books;
    public LinearLayout header;

    /**
     * Section labels: index 0, '#', stands for names starting with a digit, and indexes 1 to 26
     * stand for A to Z.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);
    private CharacterStyle highlightStyle = new ForegroundColorSpan(0xff33B5E5);

    /**
     * The source list that every filter query searches; it is fixed at construction.
     */
    private ArrayList<HashMap<String, Object>> mStringFilterList;
    private ValueFilter valueFilter;
    public String server_ip = "";
    public Context ctx;
    private int lastPosition = -1;
    /**
     * Holds the open or closed state of swipe rows; saveStates and restoreStates pass it through a
     * Bundle.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    /**
     * Number that the dialog's call and delete buttons send; set when a dialog opens and when its
     * radio selection changes.
     */
    public String delsipnumber = "";
    public String delnumber = "";
    GlobalClass globalClass;
    /**
     * Shared by every dialog, so a second call tap within 1000 ms of the last one is ignored even
     * across dialogs.
     */
    private long lastClickTime = 0;
    String defaultTag;
    //For popup menu
    public boolean popupval;

    private ArrayList<Integer> mSectionPositions;
    private int mode;
    // Position of the row last clicked
    int selectedPos;
//  Constant For check select is single select or multi select
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    HashMap<String,Integer> sectionIndexMap;


    /**
     * For lists of more than one entry, every entry needs a non-null contactname. The loop
     * compares each name with itself, so every entry is added and temp holds the same entries in
     * the same order; with 3 entries, temp has 3.
     */
    public ContactsAdapter(ArrayList<HashMap<String, Object>> arraylist, Context context,
                           String defaultTag, List<String> mDataArray, boolean fromPrefActivity) {

        this.ctx = context;
        this.MyBooks = arraylist;
        ArrayList<HashMap<String, Object>> temp = new ArrayList<>();
        this.mDataArray = mDataArray;
        if (arraylist.size() > 1) {
            for (int i = 0; i < arraylist.size(); i++) {

                if (i != arraylist.size() - 1) {

                    if (arraylist.get(i).get(CONTACTKEY).toString().equals(arraylist.get
                            (i).get(CONTACTKEY).toString())) {
                        temp.add(arraylist.get(i));
                    }
                } else
                    temp.add(arraylist.get(i));
            }
            arraylist = temp;
        }
        // Until a filter result replaces Books, Books and mStringFilterList are the same list
        // object, so Books.set in the favourite toggle also changes what the filter searches.
        this.Books = arraylist;
        this.mStringFilterList = arraylist;
        this.defaultTag = defaultTag;
        this.mInflater = LayoutInflater.from(context);
        databaseHelper = new DatabaseHelper(ctx);
        sectionIndexMap = new HashMap<>();
        // Chooses what a row tap does: true broadcasts a dial request with the row's number, false
        // opens CustomDialogClass.
        this.popupval = fromPrefActivity;
        globalClass = GlobalClass.getInstance();
    }

    /**
     * Binds the contact at the given position to the {@link ViewHolder}.
     * <p>
     * param hodler The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * position The position of the item within the adapter's data set.
     */

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The name must be non-null and non-empty, since its first character is read below.
        String name = (String) Books.get(position).get(CONTACTKEY);

        holder.deleteLayout.setTag(position);

        String contactLoveType = (String) Books.get(position).get("contactfav");


        // The header is reset to visible first because holders are recycled; a holder that hid its
        // header for an earlier row would otherwise keep it hidden.
        holder.separatorView.setVisibility(View.VISIBLE);
        // Set the section letter.
        holder.sectionLayout.setVisibility(View.VISIBLE);
        // Compares uppercased first characters, so case doesn't split sections. Example: "Anna"
        // after "adam" gives 'A' and 'A', so the header and separator are hidden; "Ben" after
        // "Anna" gives 'B' against 'A', so the header shows "   B".
        char currentSection = name.toUpperCase().charAt(0);
        if (position == 0) {
            setSection(holder, name);
        } else {
            String prevName = (String) Books.get(position - 1).get(CONTACTKEY);
            char prevSection = prevName.toUpperCase().charAt(0);
            if (currentSection != prevSection) {
                setSection(holder, name);
            } else {
                holder.sectionLayout.setVisibility(View.GONE);
                holder.separatorView.setVisibility(View.GONE);
            }

            // Either branch makes image, name and number visible, so rows repeating the previous
            // name still show in full.
            if (name.equals(prevName)) {
                holder.contactImage.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.numberText.setVisibility(View.VISIBLE);
            } else {
                holder.contactImage.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.numberText.setVisibility(View.VISIBLE);
            }
        }

        String num = (String) Books.get(position).get(CONTACTNumber);
        holder.nameText.setText(name);
        holder.numberText.setText(num);

        // Uses the stored photo when it decodes; otherwise the row gets a drawable that
        // globalClass builds from the name.
        Bitmap mIcon1 = StringToBitMap((String) Books.get(position).get("contactImage"));
        if (mIcon1 != null) {
            holder.contactImage.setImageBitmap(mIcon1);
        } else {
            String value = globalClass.split_word(name);
            TextDrawable letter = globalClass.name_image(value);

            holder.contactImage.setImageDrawable(letter);

        }


        // Only bind and recalculate layout for data item.
        if (Books != null && position >= 0 && position < Books.size()) {
            // bind looks up its row through getAdapterPosition and installs the click handlers for
            // this row.
            holder.bind(holder);
        }

    }

    /**
     * The listener receives taps on the whole row through ViewHolder.onClick.
     */
    public void SetOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Any exception while decoding, for example from a null or malformed string, is caught and
     * yields null; BitmapFactory also returns null when the bytes are not an image, so callers
     * fall back to the letter drawable.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Called when ReqclerView needs a new {@link ViewHolder} of the given type to represent
     * the specified position.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * int viewType The view type of the new View.
     */


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the contact row layout.


        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_entry,
                parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the shown list without notifying the RecyclerView and without changing the filter's
     * source list, so callers must notify themselves.
     */
    public void addData(ArrayList<HashMap<String, Object>> newData) {
        this.Books = newData;
    }

    /**
     * Filters the contacts by name or number.
     */
    public class ValueFilter extends Filter {
        /**
         * The adapter whose Books the results replace; filterList is the source each query
         * searches, so a new query never narrows the previous result.
         */
        ContactsAdapter mainAdapter;
        private ArrayList<HashMap<String, Object>> filterList;

        public ValueFilter(ArrayList<HashMap<String, Object>> mStringList, ContactsAdapter adapter) {
            this.mainAdapter = adapter;
            this.filterList = mStringList;
        }

        /**
         * A null or empty constraint returns the whole source list. Otherwise entries are kept in
         * source order when the name or the number contains the text.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || constraint.length() <= 0) {
                // No filter implemented we return all the list
                results.values = filterList;
                results.count = filterList.size();
            } else {
                // We perform filtering operation
                ArrayList<HashMap<String, Object>> nContactList = new ArrayList<HashMap<String,
                        Object>>();
                for (int i = 0; i < filterList.size(); i++) {
                    String contName = (String) filterList.get(i).get(CONTACTKEY);
                    String contNumber = (String) filterList.get(i).get(CONTACTNumber);
                    String lowerName = contName.toLowerCase();

                    // The constraint is lowercased before each match, so name matching ignores
                    // case while number matching is a plain substring test. Example: "JO" becomes
                    // "jo" and matches "John"; "55" matches "0155123". Each entry needs a non-null
                    // name and number.
                    constraint = constraint.toString().toLowerCase();
                    if (lowerName.contains(constraint))
                        nContactList.add(filterList.get(i));
                    else if (contNumber.contains(constraint))
                        nContactList.add(filterList.get(i));
                }
                results.count = nContactList.size();
                results.values = nContactList;
            }
            return results;
        }

        /**
         * Runs on the UI thread after performFiltering and swaps Books for the result list.
         */
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
            mainAdapter.Books = (ArrayList<HashMap<String, Object>>) results.values;
            // A String never equals null, so the broadcast with flag 0 goes out on every publish.
            String values = results.values.toString();
            if (!values.equals(null)) {
                mainAdapter.Books = (ArrayList<HashMap<String, Object>>) results.values;
                Intent intent = new Intent();
                intent.setAction("com.calrevel.mobiledialer.contact.no_record_found");
                intent.putExtra("flag", "0");
                ctx.sendBroadcast(intent);
            }
            // An empty ArrayList prints as "[]", so no matches sends a second broadcast with flag
            // 1 after the flag 0 one.
            if (values.equals("[]")) {
                Intent intent = new Intent();
                intent.setAction("com.calrevel.mobiledialer.contact.no_record_found");
                intent.putExtra("flag", "1");
                ctx.sendBroadcast(intent);
            }

            // The whole list object changed, so every row is redrawn.
            notifyDataSetChanged();
        }

    }

    /**
     * Only the number is used; param2 and param3 have no effect.
     */
    public Bitmap get(String number, int param2, boolean param3) {
        return getContactPhoto(number);
    }

    public ArrayList<HashMap<String, Object>> getBooks() {
        return Books;
    }

    /**
     * Reads every matching row and keeps the last id, printing each one; returns null when nothing
     * matches or the query returns no cursor.
     */
    public String getContactIdFromNumber(Context context, String contactNumber) {
        String contactId = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(contactNumber));
        Cursor cursor =
                context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                System.out.println("contactMatch id: " + contactId);
            }
            cursor.close();
        }
        return contactId;
    }

    /**
     * Looks the number up with PhoneLookup, takes the first match's contact id, builds that
     * contact's URI and decodes the photo stream. Returns null when no contact matches or the
     * contact has no photo. The query must return a cursor, since it is used without a null check.
     */
    public Bitmap getContactPhoto(String mDialNo) {

        Bitmap photo = null;
        Uri photoUri = null;

        // Getting contact photo
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mDialNo));
        ContentResolver cr = ctx.getContentResolver();
        Cursor cursor = cr.query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);

        if (cursor.moveToFirst()) {
            long userId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
        }

        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (photoUri != null) {
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, photoUri);

            if (input != null)
                photo = BitmapFactory.decodeStream(input);
        }

        return photo;
    }

    /**
     * Shows the name's first character, uppercased, indented by three spaces.
     */
    private void setSection(ViewHolder holder, String name) {
        String first = name.substring(0, 1);
        holder.alphaText.setText("   " + first.toUpperCase());
    }

    /**
     * Created once and reused, so every query searches the list given at construction.
     */
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter(mStringFilterList, this);
        }
        return valueFilter;
    }

    /**
     * Returns the first matching contact id, or null when the number matches no contact.
     */
    public Long getID(String contactNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(contactNumber));
        Cursor cursor =
                context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null,
                        null);
        return cursor.moveToNext()
                ? Long.valueOf(cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID)))
                : null;
    }

    public Object getItem(int position) {
        return Books.get(position);
    }

    @Override
    public int getItemCount() {
        // An unset Books counts as an empty list.
        return (null != Books ? Books.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever filtering changes the list.
        return position;
    }

    public int getMode() {
        return mode;
    }

    public void getNameFromNumber(String name, String number, ImageView imageView) {
        System.out.println("number "+number);
        Bitmap mIcon = getContactPhoto(number);
        if (mIcon == null) {
            System.out.println("number:1: "+number);
            String value = globalClass.split_word(name);
            Drawable letter;
            letter = globalClass.name_image(value);
            imageView.setImageDrawable(letter);
        } else
            imageView.setImageBitmap(mIcon);
    }

    /**
     * Converts a dp amount to pixels using the screen density, truncating; 16 at density 2.0 gives
     * 32, and 10 at 1.5 gives 15.
     */
    public int getPixel(Context context, int segment) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (segment * scale);
    }

    /**
     * Returns the first row whose name starts with the section's label, falling back to earlier
     * sections when none match. Example: for 'C' (index 3) with no C names, B is tried, then A; if
     * nothing matches down to '#', the result is 0. The cost is one scan of all rows per section
     * tried.
     */
    @Override
    public int getPositionForSection(int section) {
        String val;
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getItemCount(); j++) {
                val = (String) ((HashMap<String, Object>) getItem(j)).get(CONTACTKEY);

                if (i == 0) {
                    // Section 0 ('#') matches names whose first character is a digit from 0 to 9.
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(val.charAt(0)).toUpperCase(),
                                String.valueOf(k).toUpperCase()))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(val.charAt(0)).toUpperCase(),
                            String.valueOf(mSections.charAt(i)).toUpperCase()))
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

    /**
     * Returns 27 single-character labels, '#' followed by A to Z, in the same order that
     * getPositionForSection indexes.
     */
    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * Returns the phone type of the first matching row, or 0 when nothing matches.
     */
    public int gettype(String contactNumber, Context context) {
        int type = 0;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(contactNumber));
        Cursor cursor =
                context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.TYPE}, null, null,
                        null);

        while (cursor.moveToNext()) {
            type = cursor.getInt(cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
            return type;
        }
        return 0;
    }

    /**
     * Call from the host's state-restore path so that swipe rows reopen as they were saved.
     */
    public void restoreStates(Bundle savedInstanceState) {

        binderHelper.restoreStates(savedInstanceState);
    }

    public void saveStates(Bundle outState) {

        binderHelper.saveStates(outState);
    }

    /**
     * Interface to detect click event
     */
    public interface OnItemClickListener {
        /**
         * Receives the tapped row view and its position from ViewHolder.onClick.
         */
        void onItemClick(View view, int postion);
    }

    /**
     * Dialog for one tapped contact. contacts and position pick the entry that gives the title and
     * the starting number; both buttons broadcast the make_call action with a different action
     * extra, then close the dialog.
     */
    public class CustomDialogClass extends Dialog implements
            View.OnClickListener {

        public Dialog dialogRef;
        public Context context;
        ArrayList<HashMap<String,Object>> contacts;
        int position = 0;
        public TextView btn_delete,btn_call;

        public CustomDialogClass(Context a,ArrayList<HashMap<String,Object>> contacts,int position) {
            super(a);
            this.context = a;
            this.contacts = contacts;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_call:
                    // A call tap within 1000 ms of the previous one only closes the dialog,
                    // without sending a broadcast.
                    if (SystemClock.elapsedRealtime() - lastClickTime <= 1000) {
                        dismiss();
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    Intent in = new Intent();
                    in.setAction("com.calrevel.mobiledialer.phone.make_call");
                    in.putExtra("action", "call");
                    in.putExtra("number", delsipnumber);
                    ctx.sendBroadcast(in);
                    break;
                // Sends the entry's position in the dialog's list together with the chosen number.
                case R.id.btn_delete:
                    Intent intent = new Intent();
                    intent.setAction("com.calrevel.mobiledialer.phone.make_call");
                    intent.putExtra("action", "delete");
                    intent.putExtra("position_contact", position);
                    intent.putExtra("number", delsipnumber);
                    ctx.sendBroadcast(intent);
                    break;
                default:
                    break;
            }
            // Both buttons, and any other click routed here, close the dialog.
            dismiss();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.custom_dialog);
            RadioGroup rg = (RadioGroup)findViewById(R.id.radio_group);

            TextView textView = (TextView) findViewById(R.id.txttile);
            String name = "";
            name = contacts.get(position).get("contactname").toString();
            textView.setText(name);
            // Also sets the adapter's shared fields, so the buttons send this entry's number until
            // a radio choice changes it.
            delnumber = delsipnumber = contacts.get(position).get("duration").toString();

            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    for (int k = 0; k < contacts.size(); k++) {
                        // A checked id selects entry k when it equals "1000" followed by k: for
                        // example k = 2 gives 10002 and k = 12 gives 100012. The matching entry's
                        // number becomes the one the buttons send.
                        if (i == Integer.parseInt("1000" + k)) {
                            String number = contacts.get(k).get("duration").toString();
                            delnumber = delsipnumber = number;
                        }
                    }
                }
            });
            btn_call = (TextView) findViewById(R.id.btn_call);
            btn_delete = (TextView) findViewById(R.id.btn_delete);
            btn_call.setOnClickListener(this);
            btn_delete.setOnClickListener(this);

        }

    }

    /**
     * View holder for a contact row.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout sectionLayout;      // Section header layout.
        LinearLayout contentLayout;  // Content layout item.
        CircularImageView contactImage;   // Contact image view.
        TextView nameText;              // Name text view.
        TextView numberText;          // Number text view.
        TextView alphaText;                // Alphabet text view (Header letters)
        View separatorView;              // Section separator.
        /**
         * Closed at each bind so that a recycled row doesn't show a previous row's swipe state.
         */
        private SwipeRevealLayout swipeview;
        ImageView favIcon,viewContactIcon;
        RelativeLayout deleteLayout;
        /**
         * Holds the text that the layout had at inflation, read before any row is bound.
         */
        String originalName;

        /**
         * Taps on the whole row go to the adapter's OnItemClickListener; the content area gets its
         * own handler in bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            sectionLayout = (LinearLayout) itemView.findViewById(R.id.section);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout3);
            separatorView = itemView.findViewById(R.id.cont_alpha_seperator);
            nameText = (TextView) itemView.findViewById(R.id.contactEntryText);
            numberText = (TextView) itemView.findViewById(R.id.textSipUser);
            alphaText = (TextView) itemView.findViewById(R.id.alpha);
            contactImage = (CircularImageView) itemView.findViewById(R.id.contact_image);

            swipeview = (SwipeRevealLayout) itemView.findViewById(R.id.swipelayout);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.delete_layout);
            favIcon = (ImageView) itemView.findViewById(R.id.idFav);
            viewContactIcon = (ImageView) itemView.findViewById(R.id.idFav12);
            originalName = nameText.getText().toString();
            itemView.setOnClickListener(this);
            sectionLayout.setVisibility(View.VISIBLE);
        }


        public void bind(final ViewHolder holder) {
            // Closing here keeps a recycled row from appearing swiped open.
            swipeview.close(true);

            // The row's current position, captured once; the name, number and id below are fixed
            // in this bind's handlers.
            final int selectedPosition_db = getAdapterPosition();

            final String contactId = (String) Books.get(selectedPosition_db).get("contactid");
            final String contactName = (String) Books.get(selectedPosition_db).get("contactname");

            final String contactNumber = (String) Books.get(selectedPosition_db).get("duration");
            String contactLoveType = (String) Books.get(selectedPosition_db).get("contactfav");

            // contactfav must be non-null; "1" shows the favourite icon, and any other value shows
            // the other icon.
            if (contactLoveType.equals("1"))
                favIcon.setImageResource(R.drawable.imgfav);
            else
                favIcon.setImageResource(R.drawable.imgunfav);

            // Flips the favourite flag of the row at its current position, writes it to the
            // database table and replaces the list entry.
            favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position1 = getAdapterPosition();
                    String contactImage = (String) Books.get(position1).get("contactImage");

                    favIcon = (ImageView)v.findViewById(R.id.idFav);
                    getContactIdFromNumber(ctx, contactNumber);
                    notifyDataSetChanged();
                        // The replacement map carries only these five keys, so any other keys of
                        // the old entry are dropped.
                        HashMap datum = new HashMap();
                        datum.put("contactid", contactId);
                        datum.put("contactname", contactName);
                        datum.put("duration", contactNumber);
                        datum.put("contactImage",contactImage);

                        String FavValue = "";

                        if(Books.get(position1).get("contactfav")
                                .equals("1"))
                        {
                            FavValue = "0";
                            datum.put("contactfav", "0");
                            favIcon.setImageResource(R.drawable.imgunfav);
                            notifyItemChanged(getAdapterPosition());
                            notifyDataSetChanged();
                        } else {
                            FavValue = "1";
                            datum.put("contactfav", "1");
                            favIcon.setImageResource(R.drawable.imgfav);
                            notifyItemChanged(getAdapterPosition());
                            notifyDataSetChanged();
                        }
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                        // The table name comes from the default preferences, with "allcontact"
                        // when it is unset.
                        String dynamictable_name = sharedPreferences.getString("dynamic table name", "allcontact");
                        // Each value is quoted with sqlEscapeString before it is joined into the
                        // statement.
                        String updateFav = "UPDATE " + DatabaseUtils.sqlEscapeString(String.valueOf(dynamictable_name))
                                + " SET fav=" + DatabaseUtils.sqlEscapeString(FavValue)
                                + " where contact_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(contactId));
                        databaseHelper.updatedata(updateFav);
                        // Books.set replaces the entry, so the next bind reads the new flag.
                        Books.set(position1, datum);
                        notifyItemChanged(getAdapterPosition());
                        notifyDataSetChanged();
                    }
            });

            // Opens the contact's page by id; FLAG_ACTIVITY_NEW_TASK lets startActivity run when
            // ctx is not an Activity.
            viewContactIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
                    {
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    }
                }
            });

            // getBooks returns Books, so the names compared are the same, and every row in Books
            // at bind time goes into the dialog's list.
            final ArrayList<HashMap<String, Object>> dialogueList = new ArrayList<HashMap<String,
                    Object>>();
            for (int i = 0; i < Books.size(); i++) {
                String name =
                        Books.get(i).get(CONTACTKEY).toString();

                String contact_name =
                        getBooks().get(i).get(CONTACTKEY).toString();
                if (name.equals(contact_name)) {
                    dialogueList.add(Books.get(i));
                }
            }

            // The branch is chosen by popupval, which is set in the constructor.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                                // The position at tap time indexes both Books and dialogueList,
                                // since dialogueList holds every row in order.
                                selectedPos = getAdapterPosition();
                    if (popupval) {
                        String number = (String) Books.get(selectedPos).get(CONTACTNumber);
                        Intent i = new Intent();
                        i.setAction("com.calrevel.mobiledialer.phone.dial_call");
                        i.putExtra("selectednumber",number);
                        ctx.sendBroadcast(i);
                    }
                    else{
                        new CustomDialogClass(ctx, dialogueList, selectedPos).show();
                    }


                }
            });
        }

        /**
         * getPosition gives the row's position for the listener; nothing happens while no listener
         * is set.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getPosition());
            }
        }
    }
}
