/*
 * Shows a paged call-history list in a RecyclerView and turns each history record into a row with
 * a contact name, photo or letter placeholder, call-type icon, friendly date, 12-hour time,
 * duration and cost. A null entry in the list is drawn as a spinner row. A scroll listener asks
 * the OnLoadMoreListener for more rows near the end and then blocks further requests until
 * setLoaded is called. Tapping a row's layout opens CallHistoryDetail with values rebuilt from the
 * record, and tapping its detail icon sends a make-call broadcast. Display values pass through
 * adapter fields that every bind overwrites.
 */
package com.calrevel.mobiledialer.ui.view.java.adapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.db.DatabaseHelper;
import com.calrevel.mobiledialer.ui.view.java.CallHistoryDetail;
import com.calrevel.mobiledialer.ui.view.java.model.Historymodel;
import com.calrevel.mobiledialer.ui.view.java.model.OnLoadMoreListener;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the position most recently bound in onBindViewHolder, not the tapped row; the dialog's
     * onClick only prints it.
     */
    public int pos = 0;
    String tableName;
    /**
     * Overwritten on every onBindViewHolder call, so between binds they hold the last bound row's
     * values and belong to no particular row.
     */
    public String caller_name, call_type, call_date, call_duration, call_time, caller_number, dispositionn;
    public OnItemClickListener listener;
    private List<Historymodel> historymodellist;
    private LayoutInflater mInflater;
    private Context contextd;
    private JSONArray jsonMainNode;
    /**
     * Shared by every CustomDialogClass built from this adapter, so the one-second repeat-tap
     * window spans all of them.
     */
    private long lastClickTime = 0;
    /**
     * getItemViewType returns 0 for a real record and 1 for a null placeholder, and
     * onCreateViewHolder inflates a layout to match.
     */
    private int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Set true when the scroll listener fires a load, and cleared only by setLoaded, so each batch
     * is requested once.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem, totalItemCount;
    /**
     * A load is requested once the last visible row is within this many rows of the end. With 20
     * items and row 15 visible, 20 <= 15 + 5 fires it.
     */
    private int visibleThreshold = 5;
    DatabaseHelper dbHelper;
    GlobalClass globalClass;
    Boolean enabled;
    /**
     * Replaced on each bind by the array split_date_time returns, so its length depends on how
     * many spaces the call start holds.
     */
    String[] dateTimeParts = new String[2];
    /**
     * Call-type values are matched exactly against Historymodel.getCalltype(). The name lookup and
     * the row and icon handlers act on four of them: DID, STANDARD, LOCAL and FREE.
     */
    private final static String INCOMING_CALL = "DID";

    private final static String OUTGOING_CALL = "STANDARD";

    private final static String LOCAL_CALL = "LOCAL";
    /**
     * Disposition values are compared with only the first space-separated word of a record's
     * disposition.
     */
    private final static String USER_BUSY = "USER_BUSY";
    private final static String FREE_CALL = "FREE";
    private final static String CALLINGCARD_CALL = "CALLINGCARD";
    private final static String MISSED_CALL = "MISSED_CALL";
    private final static String NO_ANSWER = "NO_ANSWER";

    private final static String NORMAL_CLEARING = "NORMAL_CLEARING";
    private final static String ORIGINATOR_CANCEL = "ORIGINATOR_CANCEL";

    private final static String NO_USER_RESPONSE = "NO_USER_RESPONSE";

    /**
     * Looks up a contact name in the SQLite table whose name comes from the default preferences,
     * or "allcontact" if unset. It matches any row whose contact_num contains the number. The
     * number is escaped with sqlEscapeString; the table name is put between quotes as is. With no
     * match, the number itself is returned. dbHelper must already be set, which the constructor
     * does.
     */
    private String retrieveContactName(String contactNumber, Context context) {
        tableName = PreferenceManager.getDefaultSharedPreferences(context).getString("dynamic table name","allcontact");

        Cursor cursor = dbHelper.fetchcalllog("select contact_name from '" + tableName + "' WHERE contact_num like '%' || " + DatabaseUtils.sqlEscapeString(contactNumber) + " || '%'");
        if (cursor != null && cursor.getCount() > 0) {
            // Each row overwrites the result, so when several contacts match, the last row
            // returned wins.
            while (cursor.moveToNext()) {
                contactNumber = cursor.getString(0);
            }
        }
        return contactNumber;
    }

    /**
     * The RecyclerView must already have its layout manager set, because the scroll listener reads
     * item counts and the last visible position from it.
     */
    public HistoryAdapter(RecyclerView recyclerView, List<Historymodel> historymodellist, Context context, Boolean enabled) {

        this.historymodellist = historymodellist;
        this.contextd = context;
        dbHelper = new DatabaseHelper(contextd);
        this.enabled = enabled;
        globalClass = GlobalClass.getInstance();

        // The cast needs a LinearLayoutManager; a GridLayoutManager is also one, but any other
        // type throws ClassCastException here.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 30 items and row 24 last visible, 30 <= 29 is false, so nothing
                // loads; once row 25 shows, 30 <= 30 triggers.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is registered, so that crossing also
                    // counts as a request until setLoaded clears it.
                    isLoading = true;
                }
            }
        });
    }


    /**
     * The stored listener receives whole-row taps through VoxDidviewHolder.onClick.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.listener = mItemClickListener;
    }

    /**
     * Looks up the number through the contacts PhoneLookup filter URI, takes the first matching
     * contact ID, and decodes that contact's photo stream. It returns null when no contact matches
     * or the contact has no photo, and getNameFromNumber then draws a placeholder.
     */
    public Bitmap getContactPhoto(String number) {

        //getting contact by phone number
        Bitmap large_bitmap = null;
        Uri phoneUri;
        ContentResolver cr = contextd.getContentResolver();
        Uri PhoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = cr.query(PhoneUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (cursor.moveToFirst()) {
            long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            phoneUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        } else {
            phoneUri = null;
        }
        cursor.close();
        if (phoneUri != null) {
            // Returns null when the contact exists but has no photo, which leaves large_bitmap
            // null.
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, phoneUri);
            if (input != null) {
                large_bitmap = BitmapFactory.decodeStream(input);
                return large_bitmap;
            }
        }
        return large_bitmap;
    }

    /**
     * This always parses the 24-hour "HH:mm:ss" and prints "hh:mm aa", so "13:05:30" becomes
     * "01:05 PM". If parsing fails the input is returned unchanged.
     */
    public String getFormatedTime(String timeString, String inputPattern) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm aa");



        // Both formats use the default locale, so the AM/PM marker text follows the device
        // language.
        try {
            Date date = inputFormat.parse(timeString);
            timeString = outputFormat.format(date);
        } catch (ParseException e) {
        }

        return  timeString;
    }


    /**
     * Returns "Today" or "Yesterday" when the timestamp falls on those calendar days in the
     * default time zone, otherwise the time formatted by Android's DateFormat with the given
     * pattern. With "MM/dd , EEE " an older call shows month/day, a comma and the short weekday
     * name.
     */
    public String getFormattedDate(long smsTimeInMilis, String inputPattern) {

        Calendar smsTime = Calendar.getInstance();
        SimpleDateFormat outputPattern = new SimpleDateFormat(inputPattern);
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        // A clone lets "yesterday" move one day back without changing now. Calendar.add rolls over
        // months and years, so on the first day of a year yesterday is the last day of the
        // previous year.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);

        // Year is checked alongside day-of-year because the same day number recurs each year.
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today";
        } else if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday";
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format(inputPattern, smsTime).toString();
        } else {
            return DateFormat.format(inputPattern, smsTime).toString();
        }
    }


    /**
     * Returns the raw list element, which is null for a loading placeholder.
     */
    public Object getItem(int i) {
        return historymodellist.get(i);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return historymodellist == null ? 0 : historymodellist.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null element in the list stands for the loading footer row.
        return historymodellist.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than 0 or 1, which getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;
        View itemLayoutView;


        if (viewType == VIEW_TYPE_ITEM) {
            itemLayoutView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.history_row, parent, false);
            // create ViewHolder
            holder = new VoxDidviewHolder(itemLayoutView);
        } else if (viewType == VIEW_TYPE_LOADING) {

            itemLayoutView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.item_loading, parent, false);
            // create ViewHolder
            holder = new LoadingViewHolder(itemLayoutView);
        }
        return holder;


    }


    /**
     * Uses the contact photo when one exists. Otherwise it asks globalClass.name_image for a
     * drawable built from the number when the name is null, or from split_word of the name, with
     * "Unknown" for an empty name. In onBindViewHolder the name was already compared with equals,
     * so it is never null here, and it is the bare number when no contact matched.
     */
    public void getNameFromNumber(String name, String number, ImageView contact_photo) {
        Bitmap photo = getContactPhoto(number);
        if (photo == null) {

            if (name == null) {

                contact_photo.setImageDrawable(globalClass.name_image(number));

            } else {
                System.out.println("number:1: "+ name);

                String letter = null;
                if (!name.equals("")) {
                    letter = globalClass.split_word(name);
                } else {
                    letter = globalClass.split_word("Unknown");
                }


                System.out.println("Letter from GC::" + name);
                System.out.println("Letter from GC::" + letter);
                contact_photo.setImageDrawable(globalClass.name_image(letter));

            }

        } else {
            contact_photo.setImageBitmap(photo);
        }

    }

    /**
     * Parses a "yyyy-MM-dd" date as local midnight. SimpleDateFormat.parse(String) ignores text
     * after the date, so a full "date time" string parses too, as bind() relies on. On failure it
     * returns 0, which getFormattedDate then formats as the epoch day.
     */
    public long milliseconds(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        long milliseconds = 0;

        try {
            d = f.parse(date);
            milliseconds = d.getTime();
            System.out.println("Date in milli :: " + milliseconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliseconds;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof VoxDidviewHolder) {

            // Only runs for real records; placeholder rows are handled by the LoadingViewHolder
            // branch below.
            Historymodel historymodel = historymodellist.get(position);
            historymodel.getCallstart();
            historymodel.getCallednum();
            String calltype = historymodel.getCalltype();
            historymodel.getBillseconds();
            historymodel.getNotes();
            historymodel.getDisposition();
            String debit = historymodel.getDebit();


            call_type = historymodel.getCalltype().toString();
            // The caller id is "name<number>" or a bare number; only the text after the last '<'
            // is used. For "Office <5551234>" the split gives "Office " and "5551234>".
            String[] caller_id = historymodel.getCallerid().toString().split("<");
            // The number view always shows the called number, even for types whose name comes from
            // the cleaned caller id.
            String callerid = historymodel.getCallednum().toString();
            ((VoxDidviewHolder) holder).number.setText(callerid);
            System.out.println("CallHistory : ada : " + position + ":" + calltype);
            String newString = caller_id[caller_id.length - 1];
            Matcher matcher = Pattern.compile("[^a-zA-Z0-9]").matcher(caller_id[caller_id.length - 1]);

            while (matcher.find()) {
                String k = matcher.group();
                // Each pass rebuilds from the untouched text after '<', so only the last matched
                // symbol's removal survives. The leading backslash makes symbols such as '+' or
                // '.' match literally in replaceAll.
                newString = caller_id[caller_id.length - 1].replaceAll("\\" + k, "");

            }
            // Example: for "Office <+1-555>" the text after '<' is "+1-555>"; the loop's last
            // match is '>', giving "+1-555", and keeping only digits and dots gives "1555".
            String number = newString.replaceAll("[^\\d.]", "");

            // DID and LOCAL look up the cleaned caller id, while STANDARD and FREE look up the
            // called number; an empty name falls back to that number. Other types set neither name
            // nor photo, so a recycled holder keeps what it showed before.
            if (calltype.equals(INCOMING_CALL)) {
                //check contact name in contactbook then incoming call
                caller_name = globalClass.getContactName(number, contextd);
                if (caller_name.equals("")) {
                    caller_name = number;
                }
                getNameFromNumber(caller_name, number, ((VoxDidviewHolder) holder).contact_photo);
                ((VoxDidviewHolder) holder).name.setText(caller_name);
            }
            if (calltype.equals(OUTGOING_CALL)) {
                //check contact name in contactbook then outgoing call

                caller_name = globalClass.getContactName(callerid, contextd);
                if (caller_name.equals("")) {
                    caller_name = callerid;
                }
                getNameFromNumber(caller_name, callerid, ((VoxDidviewHolder) holder).contact_photo);
                ((VoxDidviewHolder) holder).name.setText(caller_name);
            }
            if (calltype.equals(LOCAL_CALL)) {
                //check contact name in contactbook then local call
                caller_name = globalClass.getContactName(number, contextd);
                if (caller_name.equals("")) {
                    caller_name = number;
                }
                getNameFromNumber(caller_name, number, ((VoxDidviewHolder) holder).contact_photo);
                ((VoxDidviewHolder) holder).name.setText(caller_name);
            }

            if (calltype.equals(FREE_CALL)) {
                caller_name = globalClass.getContactName(callerid, contextd);
                if (caller_name.equals("")) {
                    caller_name = callerid;
                }
                getNameFromNumber(caller_name, callerid, ((VoxDidviewHolder) holder).contact_photo);
                ((VoxDidviewHolder) holder).name.setText(caller_name);

            }


            // Call start is expected as "date time" separated by a space.
            call_date = historymodel.getCallstart().toString();


            // set date and time info in textview

            dateTimeParts = split_date_time(call_date);
            // Without a space, split_date_time returns a one-element array holding null, so
            // reading index 1 below throws ArrayIndexOutOfBoundsException.
            call_date = dateTimeParts[0];
            call_time = dateTimeParts[1];


            dispositionn = historymodel.getDisposition();
            System.out.println("MissedCall Disposition=>" + dispositionn + ":" + position);
            // Keeps only the first word, so "NO_ANSWER extra" is compared as "NO_ANSWER"; a null
            // disposition skips this and matches none of the missed-call values.
            if (dispositionn != null) {
                if (dispositionn.contains(" ")) {
                    String[] head2 = dispositionn.split(" ");
                    dispositionn = head2[0];
                    System.out.println("MissedCall Disposition 1=>" + dispositionn + ":" + position);
                }
            }

            // set call type icons
            if (calltype.equals(INCOMING_CALL)) {
                // Incoming calls that ended unanswered, cancelled or busy get the missed-call
                // icon, and every non-incoming type gets the outgoing icon. An incoming row with
                // no disposition gets the incoming icon.
                if (NO_ANSWER.equals(dispositionn)) {
                    ((VoxDidviewHolder) holder).call_type_icons.setImageResource(R.drawable.misscall);
                } else if (NO_USER_RESPONSE.equals(dispositionn)) {
                    ((VoxDidviewHolder) holder).call_type_icons.setImageResource(R.drawable.misscall);
                } else if (ORIGINATOR_CANCEL.equals(dispositionn)) {
                    ((VoxDidviewHolder) holder).call_type_icons.setImageResource(R.drawable.misscall);
                } else if (USER_BUSY.equals(dispositionn)) {
                    ((VoxDidviewHolder) holder).call_type_icons.setImageResource(R.drawable.misscall);
                } else {
                    ((VoxDidviewHolder) holder).call_type_icons.setImageResource(R.drawable.ic_incomming_call);
                }
            } else {
                ((VoxDidviewHolder) holder).call_type_icons.setImageResource(R.drawable.ic_outgoing_call);
            }


            ((VoxDidviewHolder) holder).callcountdate.setText(call_date);
            ((VoxDidviewHolder) holder).debit.setText(debit);

            // Replaces the raw date just set on callcountdate with "Today", "Yesterday" or the
            // pattern form; an unparsable date becomes 0 and shows the epoch day.
            String timeDate = null;
            String datePattern = "MM/dd , EEE ";
            timeDate = getFormattedDate(milliseconds(call_date), datePattern);
            ((VoxDidviewHolder) holder).callcountdate.setText(timeDate);


            String timeTime = null;
            String timePattern = "HH:mm:ss a";
            timeTime = getFormatedTime(call_time, timePattern);
            ((VoxDidviewHolder) holder).call_time.setText(timeTime);
            // seconds to minutes and seconds

            call_duration = historymodel.getBillseconds().toString();
            // Bill seconds must be a plain integer string; an empty or decimal value makes
            // parseInt throw NumberFormatException.
            int timeDuration = Integer.parseInt(call_duration);


            // Example: 125 seconds gives minute 2 and second 125 - 120 = 5, shown as "2 min 5
            // sec".
            int minute = timeDuration / 60;//since both are ints, you get an int
            int second = timeDuration - (minute * 60);
            ((VoxDidviewHolder) holder).callduration.setText(minute + " min " +second+" sec");

            // bind() re-attaches the click handlers on every bind, so a recycled holder acts on
            // its new row.
            if (historymodel != null) {

                if (position >= 0) {
                    pos = position;
                    ((VoxDidviewHolder) holder).bind();
                }
            }

        }

        // Placeholder rows only show an indeterminate spinner.
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }


    /**
     * Call after the requested rows have been added; until then no further onLoadMore fires.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }


    /**
     * Receives taps on the whole row view together with the holder's position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }


    /**
     * Shows a title and a call button; tapping the button broadcasts a make-call request for the
     * stored number and then dismisses.
     */
    public class CustomDialogClass extends Dialog implements android.view.View.OnClickListener {

        public Context context;
        public Dialog dialog;
        public TextView btn_call;
        String number;
        String title;

        public CustomDialogClass(Context context, String callnumber, String calltitle) {
            super(context);
            this.context = context;
            this.title = calltitle;
            this.number = callnumber;

        }

        @Override
        public void onClick(View v) {
            // Only the call button is registered, so any other id just dismisses.
            switch (v.getId()) {
                case R.id.btn_call_from_history:
                    // ignore repeated taps within one second
                    if (SystemClock.elapsedRealtime() - lastClickTime <= 1000) {
                        dismiss();
                        break;
                    }
                    // A second tap within 1000 ms dismisses without sending, so the number goes
                    // out once.
                    lastClickTime = SystemClock.elapsedRealtime();
                    System.out.println("Position::::: " + pos + " number:" + number);

                    Intent intent = new Intent();
                    // The number travels as the "number" extra of a broadcast with this action
                    // string.
                    intent.setAction("com.calrevel.mobiledialer.phone.history.make_call");
                    intent.putExtra("number", number);
                    contextd.sendBroadcast(intent);
                // There is no break after the broadcast, so it falls through here and the dialog
                // is dismissed after sending too.
                default:
                    dismiss();
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.custom_dialog_for_call_history);
            TextView title_call = (TextView) findViewById(R.id.txttile);
            title_call.setText(title);
            btn_call = (TextView) findViewById(R.id.btn_call_from_history);
            btn_call.setOnClickListener(this);
        }
    }


    /**
     * Holds the views of one history_row. A tap on the whole item goes to the adapter's
     * OnItemClickListener, while bind() gives the inner layout and the detail icon their own
     * handlers.
     */
    class VoxDidviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout callHistoryll;
        public TextView name, number, call_time, callcountdate, callduration, debit;
        public ImageView secondarycallicon, call_type_icons, contact_photo;
        public ImageView goIntoDetailsSc;
        public Button edit, delete;
        private OnLoadMoreListener mOnLoadMoreListener;


        public VoxDidviewHolder(View itemLayoutView) {

            super(itemLayoutView);
            contact_photo = (ImageView) itemLayoutView.findViewById(R.id.quick_contact_photo);
            callHistoryll = (LinearLayout) itemLayoutView.findViewById(R.id.callHistoryll);
            goIntoDetailsSc = (ImageView) itemLayoutView.findViewById(R.id.goIntoDetail);
            name = (TextView) itemLayoutView.findViewById(R.id.name);
            number = (TextView) itemLayoutView.findViewById(R.id.number);
            callcountdate = (TextView) itemLayoutView.findViewById(R.id.call_count_and_date);
            callduration = (TextView) itemLayoutView.findViewById(R.id.call_duration);
            debit = (TextView) itemLayoutView.findViewById(R.id.call_cost);
            call_time = (TextView) itemLayoutView.findViewById(R.id.call_time);
            secondarycallicon = (ImageView) itemLayoutView.findViewById(R.id.secondary_action_icon);
            call_type_icons = (ImageView) itemLayoutView.findViewById(R.id.call_type_icons);
            // Taps on the row view itself reach onClick below and then the external listener.
            itemLayoutView.setOnClickListener(this);
            secondarycallicon.setEnabled(true);
        }


        /**
         * Both handlers read the holder's position when tapped, not when bound, so they act on the
         * row shown at that moment.
         */
        public void bind() {


            callHistoryll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // If the row has no layout position, get(-1) throws and the catch below
                        // swallows it, so the tap does nothing.
                        int lPosition = getLayoutPosition();

                        final Historymodel historymodel = historymodellist.get(lPosition);
                        String callnum = historymodel.getCallednum().toString();
                        // Cleans the caller id the same way onBindViewHolder does; see the worked
                        // example there.
                        String[] caller_id = historymodel.getCallerid().toString().split("<");
                        historymodel.getCallednum().toString();
                        String newString = caller_id[caller_id.length - 1];
                        Matcher matcher = Pattern.compile("[^a-zA-Z0-9]").matcher(caller_id[caller_id.length - 1]);

                        while (matcher.find()) {
                            String k = matcher.group();
                            newString = caller_id[caller_id.length - 1].replaceAll("\\" + k, "");

                        }
                        System.out.println("caller string" + caller_id);
                        String split = newString.replaceAll("[^\\d.]", "");

                        System.out.println("new string" + split);
                        String caller_name1 = null;
                        String callNum = null;
                        // Chooses the number and name by call type just as the row display does.
                        // For any other type both stay null and go into the intent as null extras.
                        if (historymodel.getCalltype().toString().equals(INCOMING_CALL)) {
                            callNum = split;
                            caller_name1 = globalClass.getContactName(split, contextd);
                            if (caller_name1.equals("")) {
                                caller_name1 = split;
                            }
                        }
                        if (historymodel.getCalltype().toString().equals(OUTGOING_CALL)) {
                            caller_name1 = globalClass.getContactName(callnum, contextd);
                            if (caller_name1.equals("")) {
                                caller_name1 = callnum;
                            }
                            callNum = callnum;
                        }
                        if (historymodel.getCalltype().toString().equals(LOCAL_CALL)) {
                            callNum = split;
                            caller_name1 = globalClass.getContactName(split, contextd);
                            if (caller_name1.equals("")) {
                                caller_name1 = split;
                            }
                        }

                        if (historymodel.getCalltype().toString().equals(FREE_CALL)) {
                            callNum = historymodel.getCallednum().toString();
                            caller_name1 = globalClass.getContactName(callNum, contextd);

                            if (caller_name1.equals("")) {
                                caller_name1 = callNum;
                            }
                        }

                        String type = historymodel.getCalltype().toString();

                        String time = historymodel.getCallstart().toString();
                        // Passes the full call start; the date parser ignores the time after the
                        // date.
                        long dateMili = milliseconds(time);


                        String timeDate = null;
                        String datePattern = "MM/dd , EEE ";
                        timeDate = getFormattedDate(dateMili, datePattern);


                        String timeTime = null;
                        String timePattern = "hh:mm a";
                        String[] separated = split_date_time(time);
                        // Takes the time after the space; with no space, index 1 throws and the
                        // catch ends the tap.
                        timeTime = getFormatedTime(separated[1], timePattern);


                        String callDuration = historymodel.getBillseconds().toString();
                        String disposition = historymodel.getDisposition();

                        // The detail screen gets the name, number, raw call type, combined date
                        // and time such as "Today 01:05 PM", raw bill seconds and the full
                        // disposition.
                        Intent callhistory_detail = new Intent(contextd, CallHistoryDetail.class);
                        callhistory_detail.putExtra("name", caller_name1);
                        callhistory_detail.putExtra("number", callNum);
                        callhistory_detail.putExtra("calltype", type);
                        callhistory_detail.putExtra("call_date", timeDate + " " + timeTime);
                        callhistory_detail.putExtra("call_duration", callDuration);
                        callhistory_detail.putExtra("disposition", disposition);
                        contextd.startActivity(callhistory_detail);

                    } catch (final Exception e) {
                        e.printStackTrace();
                    }


                }
            });
            // The detail icon places a call rather than opening details: it broadcasts make_call
            // for the number chosen by type, the cleaned caller id for DID and LOCAL and the
            // called number for STANDARD and FREE.
            goIntoDetailsSc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // If the holder has no adapter position, get(-1) throws, the catch
                        // swallows it, and no broadcast is sent.
                        int lPosition = getAdapterPosition();
                        Historymodel historymodel = historymodellist.get(lPosition);

                        String[] caller_id = historymodel.getCallerid().toString().split("<");
                        historymodel.getCallednum().toString();
                        String newString = caller_id[caller_id.length - 1];
                        String callNum = null;
                        Matcher matcher = Pattern.compile("[^a-zA-Z0-9]").matcher(caller_id[caller_id.length - 1]);

                        while (matcher.find()) {
                            String k = matcher.group();
                            newString = caller_id[caller_id.length - 1].replaceAll("\\" + k, "");
                        }
                        System.out.println("caller string" + caller_id);
                        String split = newString.replaceAll("[^\\d.]", "");

                        System.out.println("new string" + split);
                        if (historymodel.getCalltype().toString().equals(INCOMING_CALL)) {
                            callNum = split;
                        }
                        if (historymodel.getCalltype().toString().equals(OUTGOING_CALL)) {
                            callNum = historymodel.getCallednum().toString();
                        }
                        if (historymodel.getCalltype().toString().equals(LOCAL_CALL)) {
                            callNum = split;
                        }

                        if (historymodel.getCalltype().toString().equals(FREE_CALL)) {
                            callNum = historymodel.getCallednum().toString();
                        }
                        // callNum is still null here for call types other than the four handled
                        // above, and is sent that way.
                        System.out.println("Position::::: " + lPosition + " number:" + callNum);

                        Intent intent = new Intent();
                        intent.setAction("com.calrevel.mobiledialer.phone.history.make_call");
                        intent.putExtra("number", callNum);
                        contextd.sendBroadcast(intent);

                    } catch (final Exception e) {
                        e.printStackTrace();
                    }


                }

            });
        }

        /**
         * Forwards only when a listener has been set through SetOnItemClickListener.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getPosition());
            }
        }
    }


    /**
     * Holds the spinner of the footer row shown for null list entries.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }


    /**
     * With a space, returns every space-separated piece, so "date time" gives two elements and
     * extra spaces give more. Without a space, it returns a one-element array whose only element
     * is null.
     */
    public String[] split_date_time(String date_time) {

        String[] parts = new String[1];
        if (date_time.contains(" ")) {
            parts = date_time.split(" ");
            // Reading parts[1] means a string whose only space is trailing, such as "abc ", throws
            // ArrayIndexOutOfBoundsException, because split drops trailing empty strings.
            String part1 = parts[0];
            String part2 = parts[1];
        }
        return parts;
    }


}
