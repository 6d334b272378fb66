/*
 * Robolectric tests of the call history tab on the home screen. They cover rows built from the
 * server's call records, newest first, with dates shown as Today, Yesterday or a day format. They
 * also cover older records loaded a page at a time on scroll, a row opening CallHistoryDetail, and
 * the call icon placing a call back through the SIP service. call fixes the store's clock at the
 * wanted end time before each record is added, so times and dates are predictable. historyTab and
 * text are public static helpers; historyTab waits frame by frame until the list has the expected
 * count and a laid-out first row.
 */
package com.calrevel.mobiledialer.ui.view.java;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.PhoneBook;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.service.SipService;
import com.calrevel.mobiledialer.standin.Account;
import com.calrevel.mobiledialer.standin.Store;
import com.calrevel.mobiledialer.ui.view.java.adapter.HistoryAdapter;
import com.calrevel.mobiledialer.ui.view.java.model.Historymodel;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

    private Backend backend;
    private Store store;
    private Account account;
    /**
     * Set only by the call-back test; tearDown destroys it when present.
     */
    private ServiceController<SipService> service;

    @Before
    public void setUp() {
        backend = new Backend();
        store = backend.server.store();
        account = store.findByNumber("15550001");
        Backend.logIn("15550001", "demo1234");
        // the phone book holds no contact: names fall back to the numbers, pictures to letters
        new PhoneBook();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        backend.server.stop();
    }

    /** A call of that length from the account, ending that many days ago at that time, as the stand-in records it. */
    private void call(String number, int seconds, int daysAgo, String endsAt) {
        ZoneId zone = ZoneId.systemDefault();
        // The fixed instant is the local end time that many days back: daysAgo 1 with 10:00:10 is
        // yesterday at 10:00:10 in the system zone. The clock stays fixed until the next call sets
        // it again.
        store.setClock(Clock.fixed(LocalDate.now().minusDays(daysAgo).atTime(LocalTime.parse(endsAt)).atZone(zone).toInstant(), zone));
        // Every record comes from account 15550001 with disposition ANSWERED, which the detail
        // screen shows.
        store.addCall("15550001", number, seconds, "ANSWERED");
    }

    /** The home screen's history tab, once it shows that many records. */
    public static RecyclerView historyTab(MainActivity main, int records) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView list = main.findViewById(R.id.listhistory);
        // Position 2 of the pager is the history tab; the wait also needs a bound view holder at
        // position 0, because the count can be right before any row is laid out.
        Backend.idleUntil(() -> laidOut() && list.getAdapter().getItemCount() == records && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /** Lets the next frame come, which lays the list out. */
    private static boolean laidOut() {
        // Returning true lets laidOut lead a condition: each evaluation advances 20 ms of looper
        // time, and the rest of the condition decides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    public static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void callsMadeSinceTheHomeScreenOpenedShowNewestFirstAndARowOpensItsDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The empty-state text is a sibling of the list, so it is found through the list's parent.
        TextView empty = ((View) main.findViewById(R.id.listhistory).getParent()).findViewById(R.id.empty);
        Backend.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No record found", empty.getText().toString());
        call("4915112345678", 65, 0, "12:31:10");
        call("447700900123", 2, 0, "13:05:02");
        RecyclerView list = historyTab(main, 2);

        assertEquals(View.GONE, empty.getVisibility());
        List<Map<String, String>> cdrs = store.rows("cdrs", account);
        // The shown time is the end minus the duration, cut to minutes: 12:31:10 minus 65 s is
        // 12:30:05, shown as 12:30 PM, and 13:05:02 minus 2 s is 01:05 PM. cdrs keeps insertion
        // order, so the newer call's debit is at index 1 and goes on the first row.
        String[][] rows = {
                {"447700900123", "447700900123", "Today", "01:05 PM", "0 min 2 sec", cdrs.get(1).get("debit")},
                {"4915112345678", "4915112345678", "Today", "12:30 PM", "1 min 5 sec", cdrs.get(0).get("debit")}};
        int[] ids = {R.id.name, R.id.number, R.id.call_count_and_date, R.id.call_time, R.id.call_duration, R.id.call_cost};
        for (int row = 0; row < rows.length; row++) {
            for (int i = 0; i < ids.length; i++) {
                assertEquals(rows[row][i], text(list, row, ids[i]));
            }
        }

        // Clicks the second row, the older call, so the detail must show 65 sec and 12:30 PM.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.callHistoryll).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric only records the started intent, so a CallHistoryDetail is built from it to
        // inspect what it shows.
        CallHistoryDetail detail = Robolectric.buildActivity(CallHistoryDetail.class, intent).setup().get();
        String[] shown = {"4915112345678", "4915112345678", "STANDARD", "Today 12:30 PM", "65 sec", "ANSWERED"};
        int[] detailIds = {R.id.detail_name, R.id.detail_number, R.id.detail_calltype, R.id.detail_call_date,
                R.id.detail_call_duration, R.id.detail_disposition};
        for (int i = 0; i < detailIds.length; i++) {
            assertEquals(shown[i], ((TextView) detail.findViewById(detailIds[i])).getText().toString());
        }
    }

    @Test
    public void scrollingLoadsTheOlderRecordsAPageAtATimeDatedTodayYesterdayOrByDay() {
        // Records are added oldest first, from 24 days ago to today; each number is 44770090
        // followed by 1000 plus its age, e.g. 447700901024 for 24 days ago.
        for (int day = 24; day >= 0; day--) {
            call("44770090" + (1000 + day), 10, day, "10:00:10");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the first page of 10 records is loaded when the tab opens.
        RecyclerView list = historyTab(main, 10);
        // The pattern for days older than yesterday, in the default locale.
        DateTimeFormatter byDay = DateTimeFormatter.ofPattern("MM/dd , EEE ", Locale.getDefault());
        assertEquals("Today", text(list, 0, R.id.call_count_and_date));
        assertEquals("Yesterday", text(list, 1, R.id.call_count_and_date));
        list.scrollToPosition(2);
        Backend.idleUntil(() -> laidOut() && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals(LocalDate.now().minusDays(2).format(byDay), text(list, 2, R.id.call_count_and_date));

        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
        // Each evaluation scrolls to the current last item to trigger the next page, until all 25
        // records are present and the last one is loaded.
        Backend.idleUntil(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return laidOut() && adapter.getItemCount() == 25 && adapter.getItem(24) != null;
        });
        for (int day = 0; day < 25; day++) {
            // Newest first, so position day holds the record that is day days old.
            assertEquals("44770090" + (1000 + day), ((Historymodel) adapter.getItem(day)).getCallednum());
        }
    }

    @Test
    public void theCallIconCallsTheNumberBackThroughTheStandIn() {
        call("4915112345678", 65, 0, "12:31:10");
        backend.server.sip().setCallSeconds(1);
        service = Backend.startSipService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the SIP status snackbar shows before dialling from the list.
        Backend.idleUntil(() -> main.findViewById(R.id.snackbar_message) != null);
        RecyclerView list = historyTab(main, 1);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.goIntoDetail).performClick();
        // The call back adds a second cdrs record, and index 1 is the newer one, so its called
        // number must be the one dialled back.
        Backend.idleUntil(() -> store.rows("cdrs", account).size() == 2);
        assertEquals("4915112345678", store.rows("cdrs", account).get(1).get("callednum"));
    }
}
