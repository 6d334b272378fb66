/*
 * Lists payment records in a RecyclerView and asks for more pages as the user scrolls near the
 * end. The scroll listener fires onLoadMore once and then holds isLoading true until the caller
 * calls setLoaded, so the caller must call setLoaded after appending a page. A null entry in the
 * payments list is drawn as a spinner row, which lets the caller show progress by adding null and
 * removing it when the page arrives. Each payment row splits its "yyyy-MM-dd HH:mm:ss" date string
 * into a day label (Today, Yesterday or a formatted date) and a 12-hour time.
 */
package com.calrevel.mobiledialer.ui.view.java.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.ui.view.java.model.OnLoadMoreListener;
import com.calrevel.mobiledialer.ui.view.kotlin.model.PaymentHistoryGetSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * How many rows before the end count as near enough to trigger a load.
     */
    private int visibleThreshold = 5;
    private int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context context;
    List<PaymentHistoryGetSet> payments;
    GlobalClass globalClass;

    public PaymentHistoryAdapter(RecyclerView recyclerView, List<PaymentHistoryGetSet> payments, Context context) {
        this.payments = payments;
        this.context = context;
        globalClass = GlobalClass.getInstance();
        // The list's layout manager must be a LinearLayoutManager, or this cast throws when the
        // adapter is built.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // With 20 items and the last visible position 15, 20 <= 15 + 5 holds and a load
                // starts; at position 14 it waits. The isLoading check keeps further scroll events
                // from requesting the same page again.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is registered, so paging stays blocked
                    // until setLoaded is called.
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {

        // a null entry stands for the loading row
        return payments.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;


    }
    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than throwing.
        return payments == null ? 0 : payments.size();
    }
    public Object getItem(int position) {
        return payments.get(position);
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Chooses the payment layout or the loading layout from the type returned by getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_row, parent, false);
            vh = new PaymentViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            vh = new LoadingViewHolder(v);
        }
        return vh;
    }

    /**
     * For "2020-01-02 10:30:00" this returns the two parts from split. A string without a space
     * gives a one-element array whose only entry is null.
     */
    public String[] split_date_time(String complete_date) {
        String[] date_time_array = new String[1];
        if (complete_date.contains(" ")) {
            date_time_array = complete_date.split(" ");
            String date_split = date_time_array[0];
            String time_split = date_time_array[1];
        }

        return date_time_array;
    }

    /**
     * Parses 24-hour "HH:mm:ss" and renders 12-hour time with an AM/PM marker, so "14:05:00"
     * becomes "02:05 PM" in an English locale. On a parse failure the input string is returned
     * unchanged.
     */
    public String getFormatedTime(String timeString, String dtFormat) {
        String time = timeString;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
        try {
            time = dateFormat.format(sdf.parse(time));
        } catch (ParseException e) {
        }

        return time;
    }

    /**
     * Compares year and day-of-year with the current date and the day before it, so a value from
     * the previous calendar day gives "Yesterday" even across a year boundary. Any other day is
     * formatted with dtFormat through Android's DateFormat.
     */
    public String getFormattedDate(long val, String dtFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dtFormat);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(val);

        Calendar today = Calendar.getInstance();
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) return "Today";
        else if (yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR))
            return "Yesterday";
        else if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR))
            return DateFormat.format(dtFormat, cal).toString();
        else
            return DateFormat.format(dtFormat, cal).toString();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Both instanceof checks are needed because getItemViewType can yield either holder type
        // for any position.
        if (holder instanceof PaymentViewHolder) {
            PaymentViewHolder paymentViewHolder = (PaymentViewHolder) holder;
            PaymentHistoryGetSet paymentHistoryGetSet = payments.get(position);
            String description = paymentHistoryGetSet.getNotes();
            String amount = paymentHistoryGetSet.getCredit();
            String payment_date = paymentHistoryGetSet.getPayment_date();
            String type = paymentHistoryGetSet.getType();
            // An empty notes string shows "No Description"; getNotes must not return null here.
            if (description.equals("")) {
                paymentViewHolder.decription.setText("No Description");
            } else {
                paymentViewHolder.decription.setText(description);
            }

            paymentViewHolder.amount.setText(amount);
            System.out.println("Payment Adapter Date :" + payment_date);


            // Index 1 is read below, so payment_date must contain a date and a time separated by a
            // space.
            String[] date_time = split_date_time(payment_date);

            String date = date_time[0];

            String time = date_time[1];


            // The date part is parsed to milliseconds at local midnight and then labelled relative
            // to the current date.
            String day = getFormattedDate(this.milliseconds(date), "MM/dd , EEE ");
            paymentViewHolder.datetxt.setText(day);
            String time_am_pm = getFormatedTime(time, "hh:mm a");
            paymentViewHolder.timetxt.setText(time_am_pm);

            paymentViewHolder.paymentType.setText(type);
        }
        if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    /**
     * Sends a click on the whole row to the adapter-level listener with the row's adapter
     * position.
     */
    class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public TextView decription, datetxt, timetxt, amount, paymentType, paymentCurrency;
        private OnLoadMoreListener mOnLoadMoreListener;

        public PaymentViewHolder(View itemView) {
            super(itemView);
            decription = itemView.findViewById(R.id.paymentdesc);
            amount = itemView.findViewById(R.id.paymentamount);
            paymentCurrency = itemView.findViewById(R.id.paymentcurrency);
            datetxt = itemView.findViewById(R.id.paymentdate);
            timetxt = itemView.findViewById(R.id.paymenttime);
            paymentType = itemView.findViewById(R.id.paymenttype);
            itemView.setOnClickListener(this);
        }

        public void bind() {
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored until SetOnItemClickListener has supplied a listener.
            if (listener != null) {
                listener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Holds the progress bar shown for the null placeholder entry.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {


        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);

        }

    }

    public OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.listener = mItemClickListener;
    }

    /**
     * Parses "yyyy-MM-dd" in the default time zone; on a parse failure it logs the stack trace and
     * returns 0.
     */
    public long milliseconds(String date) {
        SimpleDateFormat mSDF = new SimpleDateFormat("yyyy-MM-dd");
        long timeInMilliseconds = 0;
        try {
            timeInMilliseconds = mSDF.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMilliseconds;
    }

    public int pos = 0;
}
