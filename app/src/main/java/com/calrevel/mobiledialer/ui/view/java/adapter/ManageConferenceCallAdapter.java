/*
 * Shows the phone numbers in a conference call as a list, one row per number, with a display name,
 * the number and an avatar. For each row, onBindViewHolder asks GlobalClass for a name and looks
 * up a Base64 image in the contacts table named by the default-preferences key "dynamic table
 * name" (or "allcontact"). StringToBitMap decodes that image, and a text drawable built by
 * GlobalClass stands in when none decodes. The lookup helpers share the tableName, contactImage,
 * contactName and number fields, so each call overwrites what the last one stored.
 */
package com.calrevel.mobiledialer.ui.view.java.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.db.DatabaseHelper;
import com.calrevel.mobiledialer.helper.PrefManager;
import com.calrevel.mobiledialer.ui.view.java.model.ConferenceContactPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The item count and row contents come only from the numbers list given to the constructor.
 */
public class ManageConferenceCallAdapter extends RecyclerView.Adapter<ManageConferenceCallAdapter.MyViewHolder> {


    /**
     * Looks up the row's four views once per inflated row so that rebinding a recycled row does
     * not search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvname, tvnumber;
        ImageView userIcon, hangupButton;

        public MyViewHolder(View view) {
            super(view);
            tvname = (TextView) view.findViewById(R.id.cont_name);
            tvnumber = (TextView) view.findViewById(R.id.cont_num);
            userIcon = (ImageView) view.findViewById(R.id.txt_user_iconc);
            hangupButton = (ImageView) view.findViewById(R.id.hangup);
        }
    }


    private List<ConferenceContactPojo> confCalllist;
    /**
     * Backing list for the rows; its size is the item count and each bind reads one entry by
     * position.
     */
    ArrayList<String> numbers;
    Context context;
    DatabaseHelper databaseHelper;
    String tableName;
    String contactName;
    GlobalClass globalClass;
    String number;
    String contactImage;

    public ManageConferenceCallAdapter(ArrayList<String> numbers, Context context) {
        this.numbers = numbers;
        this.context = context;
        databaseHelper = new DatabaseHelper(context);
        globalClass = GlobalClass.getInstance();
    }

    /**
     * Any exception, including one from null or malformed Base64, is swallowed and null is
     * returned. BitmapFactory also returns null when the bytes are not an image, so a null result
     * always means the caller should draw its fallback avatar.
     */
    public Bitmap StringToBitMap(String encodedString) {
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(encodedString, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.getMessage();
        }

        return bitmap;
    }

    /**
     * When several rows match the number, the while loop leaves the last row's image in
     * contactImage. A null cursor, or no row in either query, leaves the result null.
     */
    public String getContactImageFromNumber(String num) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        tableName = pref.getString("dynamic table name", "allcontact");
        // escape quotes so the number cannot break out of the SQL literal
        String escapedNum = num == null ? null : num.replace("'", "''");
        // The table name is wrapped in single quotes, which SQLite accepts as an identifier here.
        String select_query = "select contactImage from '" + tableName + "' WHERE contact_num ='" + escapedNum + "'";
        // a participant with no stored image must not keep the one found for the previous row
        contactImage = null;
        Cursor contactCursor = databaseHelper.fetchcalllog(select_query);
        if (contactCursor != null) {
            if (contactCursor.getCount() > 0) {
                while (contactCursor.moveToNext()) {
                    contactImage = contactCursor.getString(0);
                }
            } else {
                try {
                    number = String.valueOf(num);
                } catch (Exception exp) {
                    number = String.valueOf(num);
                }

                // The fallback branch runs the same select with the same escaped number; any row
                // it finds sets contactImage, and its cursor is closed before the outer one.
                String select_query1 = "select contactImage from '" + tableName + "' WHERE contact_num ='" + escapedNum + "'";
                Cursor contactCursor1 = databaseHelper.fetchcalllog(select_query1);
                if (contactCursor1 != null) {
                    if (contactCursor1.getCount() > 0) {
                        while (contactCursor1.moveToNext()) {
                            contactImage = contactCursor1.getString(0);
                        }
                    }
                    contactCursor1.close();
                } else {
                    contactImage = null;
                }
            }
            // The outer cursor is closed only after the fallback branch, so both cursors are
            // released on every path with a non-null first cursor.
            contactCursor.close();
        } else {
            contactImage = null;
        }
        return contactImage;
    }
    @Override
    public int getItemCount() {
        return numbers.size();
    }

    /**
     * Uses the same two-query pattern as the image lookup, but on failure it returns the number
     * field. That field holds the value set by the fallback branch of this or an earlier lookup,
     * or null if no fallback has run yet.
     */
    public String getNameFromNumber(String num) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        tableName = pref.getString("dynamic table name", "allcontact");
        // escape quotes so the number cannot break out of the SQL literal
        String escapedNum = num == null ? null : num.replace("'", "''");
        String select_query = "select contact_name from '" + tableName + "' WHERE contact_num ='" + escapedNum + "'";
        // a number with no stored name must not keep the one found for the previous number
        contactName = null;
        Cursor contactCursor = databaseHelper.fetchcalllog(select_query);
        if (contactCursor != null) {
            if (contactCursor.getCount() > 0) {
                while (contactCursor.moveToNext()) {
                    contactName = contactCursor.getString(0);
                }
            } else {

                try {
                    number = String.valueOf(num);
                } catch (Exception exp) {
                    number = String.valueOf(num);
                }

                String select_query1 = "select contact_name from '" + tableName + "' WHERE contact_num ='" + escapedNum + "'";
                Cursor contactCursor1 = databaseHelper.fetchcalllog(select_query1);
                if (contactCursor1 != null) {
                    if (contactCursor1.getCount() > 0) {
                        while (contactCursor1.moveToNext()) {
                            contactName = contactCursor1.getString(0);
                        }
                    }
                    contactCursor1.close();
                } else {
                    contactName = number;
                }
            }
            contactCursor.close();
        } else {
            contactName = number;
        }

        return contactName;
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The number is upper-cased before it is shown and before it is used for the name and
        // image lookups, so stored numbers must match in that form.
        String number = numbers.get(position).toUpperCase();
        PrefManager prefManager = new PrefManager(context);
         String contactName = globalClass.getContactName(number, context);
        // An empty name from GlobalClass means no contact was found, so the number itself is shown
        // as the name.
        if (!contactName.equals("")) {
            holder.tvname.setText(contactName);
        } else {
            holder.tvname.setText(number);
        }
        holder.tvnumber.setText(number);


        String result=getContactImageFromNumber(number);


        // A null or undecodable image string gives a null bitmap here, which selects the
        // text-avatar branch.
        Bitmap b=StringToBitMap(result);

        if(b!=null){
            holder.userIcon.setImageBitmap(b);
        } else {
            // The avatar text is derived from the number, not the contact name, so rows for the
            // same number get the same fallback image.
            String splited_word = globalClass.split_word(number);
            TextDrawable drawableText = globalClass.name_image(splited_word);
            holder.userIcon.setImageDrawable(drawableText);

        }



        holder.hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the parent's layout params apply while leaving it
        // to RecyclerView to attach the row.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.conference_contact_row, parent, false);

        return new MyViewHolder(itemView);
    }



}
