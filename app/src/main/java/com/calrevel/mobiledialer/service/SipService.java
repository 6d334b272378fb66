/*
 * Android service that registers the stored accounts with REGISTER and places calls with INVITE
 * through JAIN-SIP. onStartCommand leads to registerAccounts, and the binder's makeCallWithOptions
 * leads to makeCall; both call startStack, which builds the stack lazily on the local address that
 * reaches the first account's registrar. Stack callbacks are reposted by onMain to the main
 * thread, where the accounts and calls maps change. Results leave as broadcasts limited to this
 * package (account status, call changes) and as the call list in GlobalClass.
 */
package com.calrevel.mobiledialer.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.api.ISipService;
import com.calrevel.mobiledialer.api.SipCallSession;
import com.calrevel.mobiledialer.api.SipProfile;
import com.calrevel.mobiledialer.api.SipUri;
import com.calrevel.mobiledialer.db.DBProvider;
import com.calrevel.mobiledialer.service.receiver.DynamicCallState;
import com.calrevel.mobiledialer.service.receiver.DynamicReceiver4;
import com.calrevel.mobiledialer.service.receiver.DynamicReceiver5;
import com.calrevel.mobiledialer.utils.Log;
import com.calrevel.mobiledialer.utils.PreferencesProviderWrapper;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Keeps the user's SIP accounts registered and places calls, with JAIN-SIP. There is no audio
 * device: a call is the SIP dialog only. The stack's events are handled on the main thread.
 */
public class SipService extends Service implements SipListener {

    public static final String ACTION_SIP_CONNECTION = "com.calrevel.mobiledialer.sipconnectionbroadcast";
    public static final String ACTION_OUTGOING_UNREGISTER = "com.calrevel.mobiledialer.service.ACTION_OUTGOING_UNREGISTER";
    public static final String ACTION_ACCOUNT_STATUS = "com.calrevel.mobiledialer.account.status";
    public static final String ACTION_CALL_CHANGED = "com.calrevel.mobiledialer.service.CALL_CHANGED";
    public static final String EXTRA_REGISTERED = "registered";
    private static final String TAG = "SipService";
    /**
     * Registration lifetime in seconds asked for by registerAccounts; unregisterAccounts asks for
     * 0 instead.
     */
    private static final int EXPIRES = 3600;

    /**
     * Main-looper handler that onMain posts stack events to, so the maps are only touched from
     * that thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PreferencesProviderWrapper prefProviderWrapper;
    private DynamicReceiver4 dynamicReceiver;
    private DynamicCallState callStateReceiver;

    private SipStack stack;
    private SipProvider provider;
    private AddressFactory addresses;
    private HeaderFactory headers;
    private MessageFactory messages;
    private AuthenticationHelper authHelper;
    private String localHost;
    private int localPort;

    /** The accounts sent a REGISTER, by id, as they were then: logout deletes the rows before the unregister arrives. */
    private final Map<Long, SipProfile> accounts = new HashMap<>();
    /** The calls under way, by SIP Call-ID. */
    private final Map<String, SipCallSession> calls = new HashMap<>();
    /**
     * Local call numbering from 1, separate from the SIP Call-ID that keys calls.
     */
    private int nextCallId = 1;

    private final ISipService.Stub binder = new ISipService.Stub() {
        @Override
        public void makeCallWithOptions(String callee, int accountId, Bundle options) {
            // The options bundle is not used.
            makeCall(callee, accountId);
        }

        /**
         * This service does not take over the phone's own outgoing calls, so there is nothing to let pass.
         */
        @Override
        public void ignoreNextOutgoingCallFor(String number) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefProviderWrapper = new PreferencesProviderWrapper(this);
        // No call survives a new service.
        GlobalClass.getInstance().setIsCallEnded(this, "true");
        dynamicReceiver = new DynamicReceiver5(this);
        IntentFilter filter = new IntentFilter(ACTION_SIP_CONNECTION);
        filter.addAction(ACTION_OUTGOING_UNREGISTER);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // One receiver takes connection, outgoing-unregister and connectivity broadcasts; the
        // second takes the call-change broadcasts this service sends itself. Both are unregistered
        // in onDestroy.
        registerReceiver(dynamicReceiver, filter);
        callStateReceiver = new DynamicCallState();
        registerReceiver(callStateReceiver, new IntentFilter(ACTION_CALL_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerAccounts();
        // START_STICKY lets the system recreate the service after it is killed, and onStartCommand
        // then registers again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(dynamicReceiver);
        unregisterReceiver(callStateReceiver);
        // The stack stays null when no register or call ever ran.
        if (stack != null) {
            stack.stop();
        }
        super.onDestroy();
    }

    /**
     * Sends a REGISTER for every stored account, unless the user has logged out.
     */
    public void registerAccounts() {
        if (prefProviderWrapper.getPreferenceBooleanValue("has_been_quit", false)) {
            return;
        }
        Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, DBProvider.ACCOUNT_FULL_PROJECTION, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                // Each row is sent on its own; register catches its own failure, so one bad
                // account does not stop the rest.
                register(new SipProfile(c), EXPIRES);
            }
            c.close();
        }
    }

    /**
     * Ends the registration of every account registered before.
     */
    public void unregisterAccounts() {
        // Walks a copy of the values, since register writes into accounts as it goes. Each account
        // is sent with expires 0 and leaves the map when its final response arrives.
        for (SipProfile account : new ArrayList<>(accounts.values())) {
            register(account, 0);
        }
    }

    private void register(SipProfile account, int expires) {
        try {
            SipURI registrar = (SipURI) startStack(account);
            // acc_id may be a full contact such as "Name" <sip:user@host>; the bare address serves
            // as both From and To, the address of record.
            Address aor = addresses.createAddress(SipUri.parseSipContact(account.acc_id));
            Request register = request(Request.REGISTER, registrar, aor, aor);
            register.addHeader(headers.createExpiresHeader(expires));
            // Stored before sending, so even a REGISTER whose send throws stays in the map. Only a
            // non-registering final response removes it.
            accounts.put(account.id, account);
            send(register, account);
        } catch (Exception e) {
            Log.e(TAG, "REGISTER not sent", e);
            // Covers a bad reg_uri, a failed stack start and send errors alike; listeners only
            // learn registered=false.
            accountChanged(false);
        }
    }

    /**
     * The RTP payload types of the codecs enabled on the Codecs screen, in the screen's order, each after a space.
     */
    private String enabledPayloadTypes() {
        // The two arrays are parallel: codec i has payload type i, so payloadTypes must be at
        // least as long as codecs.
        String[] codecs = getResources().getStringArray(R.array.codec_values);
        int[] payloadTypes = getResources().getIntArray(R.array.codec_payload_types);
        // With no saved choice, every codec counts as enabled.
        Set<String> enabled = PreferenceManager.getDefaultSharedPreferences(this)
                .getStringSet("codecs_enabled", new HashSet<>(Arrays.asList(codecs)));
        StringBuilder formats = new StringBuilder();
        for (int i = 0; i < codecs.length; i++) {
            if (enabled.contains(codecs[i])) {
                // Example: codecs {A,B,C} with types {0,8,9} and enabled {A,C} give " 0 9", which
                // makeCall appends right after "RTP/AVP".
                formats.append(' ').append(payloadTypes[i]);
            }
        }
        return formats.toString();
    }

    private void makeCall(String number, int accountId) {
        SipProfile account = SipProfile.getProfileFromDbId(this, accountId, DBProvider.ACCOUNT_FULL_PROJECTION);
        String callId = null;
        try {
            SipURI registrar = (SipURI) startStack(account);
            // The callee lives on the registrar's host and port; encodeUser escapes characters not
            // allowed in the user part.
            SipURI callee = addresses.createSipURI(SipUri.encodeUser(number), registrar.getHost());
            callee.setPort(registrar.getPort());
            Request invite = request(Request.INVITE, callee, addresses.createAddress(SipUri.parseSipContact(account.acc_id)),
                    addresses.createAddress(callee));
            // The media line offers port 0, so no RTP port is given, and the format list comes
            // from enabledPayloadTypes.
            String sdp = "v=0\r\no=- 0 0 IN IP4 " + localHost + "\r\ns=-\r\nc=IN IP4 " + localHost + "\r\nt=0 0\r\n"
                    + "m=audio 0 RTP/AVP" + enabledPayloadTypes() + "\r\n";
            invite.setContent(sdp, headers.createContentTypeHeader("application", "sdp"));
            // Responses carry the same Call-ID, which is how onResponse finds this session in
            // calls.
            callId = ((CallIdHeader) invite.getHeader(CallIdHeader.NAME)).getCallId();
            // Entered as NULL first, because callChanged ignores Call-IDs it does not know, and
            // the move to CALLING needs the entry.
            calls.put(callId, new SipCallSession(nextCallId++, SipCallSession.InvState.NULL, callee.toString()));
            send(invite, account);
            callChanged(callId, SipCallSession.InvState.CALLING);
        } catch (Exception e) {
            Log.e(TAG, "INVITE not sent", e);
            // The call is marked ended even when the failure came before the session existed;
            // callChanged runs only once a Call-ID was taken.
            GlobalClass.getInstance().setIsCallEnded(this, "true");
            if (callId != null) {
                callChanged(callId, SipCallSession.InvState.DISCONNECTED);
            }
        }
    }

    /**
     * Starts the stack on the first use, on the local address that leads to the account's server,
     * and returns the account's registrar URI. The stack and factories are JAIN-SIP's reference
     * implementation, made directly rather than looked up by SipFactory.
     */
    private javax.sip.address.URI startStack(SipProfile account) throws Exception {
        // The three factories are built once and reused for every account.
        if (addresses == null) {
            addresses = new AddressFactoryImpl();
            headers = new HeaderFactoryImpl();
            messages = new MessageFactoryImpl();
        }
        SipURI registrar = (SipURI) addresses.createURI(account.reg_uri);
        // The stack is built once; its local address is chosen from the account that first gets
        // here, and later accounts reuse it.
        if (stack == null) {
            // Connecting a UDP socket sends nothing; it only fixes the route, giving the local
            // address and a free port. The socket closes before the listening point takes that
            // port. With no port in the registrar URI, 5060 is used.
            try (DatagramSocket probe = new DatagramSocket()) {
                probe.connect(InetAddress.getByName(registrar.getHost()), registrar.getPort() == -1 ? 5060 : registrar.getPort());
                localHost = probe.getLocalAddress().getHostAddress();
                localPort = probe.getLocalPort();
            }
            Properties p = new Properties();
            // The stack name carries the local port.
            p.setProperty("javax.sip.STACK_NAME", "dialer-" + localPort);
            SipStackImpl s = new SipStackImpl(p);
            provider = s.createSipProvider(s.createListeningPoint(localHost, localPort, "udp"));
            provider.addSipListener(this);
            // Credentials come from the transaction's application data, the SipProfile set by send
            // and by the retry in onResponse: the user name from username, the password from data,
            // and the domain from the challenge's realm.
            authHelper = s.getAuthenticationHelper((transaction, realm) -> {
                final SipProfile owner = (SipProfile) transaction.getApplicationData();
                return new UserCredentials() {
                    public String getUserName() {
                        return owner.username;
                    }

                    public String getPassword() {
                        return owner.data;
                    }

                    public String getSipDomain() {
                        return realm;
                    }
                };
            }, headers);
            s.start();
            // Assigned only after start succeeds, so a failure earlier leaves stack null and the
            // next call tries again.
            stack = s;
        }
        return registrar;
    }

    private Request request(String method, SipURI target, Address from, Address to) throws Exception {
        ArrayList<ViaHeader> via = new ArrayList<>();
        via.add(headers.createViaHeader(localHost, localPort, "udp", null));
        // Each request gets a new Call-ID, so every REGISTER and INVITE starts its own dialog.
        CallIdHeader callId = provider.getNewCallId();
        // CSeq is always 1, the From tag is the hex of nanoTime, the To header has no tag, and
        // Max-Forwards is 70.
        Request r = messages.createRequest(target, method, callId, headers.createCSeqHeader(1L, method),
                headers.createFromHeader(from, Long.toHexString(System.nanoTime())), headers.createToHeader(to, null),
                via, headers.createMaxForwardsHeader(70));
        // The Contact user is From's user at the local host and port. The cast needs acc_id to be
        // a sip URI.
        SipURI contact = addresses.createSipURI(((SipURI) from.getURI()).getUser(), localHost);
        contact.setPort(localPort);
        r.addHeader(headers.createContactHeader(addresses.createAddress(contact)));
        return r;
    }

    private void send(Request request, SipProfile account) throws Exception {
        ClientTransaction ct = provider.getNewClientTransaction(request);
        // The profile rides on the transaction so that onResponse, the credentials lookup and
        // onTimeout can find the account.
        ct.setApplicationData(account);
        ct.sendRequest();
    }

    private void accountChanged(boolean registered) {
        Intent intent = new Intent(ACTION_ACCOUNT_STATUS);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_REGISTERED, registered);
        sendBroadcast(intent);
    }

    private void callChanged(String callId, int state) {
        SipCallSession old = calls.get(callId);
        // Unknown Call-IDs are ignored, such as a second DISCONNECTED for a call already removed.
        if (old == null) {
            return;
        }
        SipCallSession call = new SipCallSession(old.getCallId(), state, old.getRemoteContact());
        // DISCONNECTED drops the session from calls; the broadcast below still carries it with its
        // final state.
        if (state == SipCallSession.InvState.DISCONNECTED) {
            calls.remove(callId);
            GlobalClass.getInstance().setIsCallEnded(this, "true");
        } else {
            calls.put(callId, call);
        }
        // Taken after the update, so a call just removed is not in the list.
        GlobalClass.getInstance().setCallInfo(calls.values().toArray(new SipCallSession[0]));
        Intent intent = new Intent(ACTION_CALL_CHANGED);
        intent.setPackage(getPackageName());
        intent.putExtra("call_info", call);
        sendBroadcast(intent);
    }

    private void onResponse(ResponseEvent event) throws Exception {
        ClientTransaction ct = event.getClientTransaction();
        // A response with no client transaction is ignored.
        if (ct == null) {
            return;
        }
        Response response = event.getResponse();
        int code = response.getStatusCode();
        Request request = ct.getRequest();
        // One retry per request: the retried request carries Authorization, so a second challenge
        // falls through. For a REGISTER that means 401, retry, 401 lands in the REGISTER branch as
        // not registered.
        if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED)
                && request.getHeader(AuthorizationHeader.NAME) == null) {
            ClientTransaction retry = authHelper.handleChallenge(response, ct, provider, 5);
            // Keeps the profile on the retry so its response and credentials still find the
            // account.
            retry.setApplicationData(ct.getApplicationData());
            retry.sendRequest();
            return;
        }
        String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
        String callId = ((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId();
        // Provisional (1xx) responses to REGISTER are ignored.
        if (Request.REGISTER.equals(method) && code >= 200) {
            // Registered means a 2xx to a request with expires above 0. The 2xx to an unregister
            // (expires 0) therefore counts as not registered and removes the account.
            boolean registered = code < 300 && request.getExpires().getExpires() > 0;
            if (!registered) {
                accounts.remove(((SipProfile) ct.getApplicationData()).id);
            }
            accountChanged(registered);
        } else if (Request.INVITE.equals(method)) {
            // 300 and above end the call, 2xx confirms it, and 101 to 199 mark it EARLY; 100
            // Trying changes nothing.
            if (code >= 300) {
                callChanged(callId, SipCallSession.InvState.DISCONNECTED);
            } else if (code >= 200) {
                CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
                // The caller must ACK a 2xx to INVITE itself, using the CSeq number of the
                // response.
                ct.getDialog().sendAck(ct.getDialog().createAck(cseq.getSeqNumber()));
                callChanged(callId, SipCallSession.InvState.CONFIRMED);
            } else if (code > 100) {
                callChanged(callId, SipCallSession.InvState.EARLY);
            }
        }
    }

    /** The far end hung up. */
    private void onRequest(RequestEvent event) throws Exception {
        Request request = event.getRequest();
        // Only BYE is answered; other incoming requests get no response here.
        if (Request.BYE.equals(request.getMethod())) {
            ServerTransaction st = event.getServerTransaction();
            if (st == null) {
                // When the stack did not make a server transaction for the BYE, one is made so the
                // 200 OK can be sent.
                st = provider.getNewServerTransaction(request);
            }
            st.sendResponse(messages.createResponse(Response.OK, request));
            // The BYE carries the dialog's Call-ID, which keys the session in calls.
            callChanged(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId(), SipCallSession.InvState.DISCONNECTED);
        }
    }

    private void onTimeout(TimeoutEvent event) {
        ClientTransaction ct = event.getClientTransaction();
        if (ct == null) {
            return;
        }
        Request request = ct.getRequest();
        // A timed-out REGISTER is broadcast as not registered, but unlike a failure response it
        // leaves the account in the map.
        if (Request.REGISTER.equals(request.getMethod())) {
            accountChanged(false);
        } else if (Request.INVITE.equals(request.getMethod())) {
            callChanged(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId(), SipCallSession.InvState.DISCONNECTED);
        }
    }

    /** Runs the stack's events on the main thread, where the service's state lives. */
    private void onMain(final String what, final Callable work) {
        // post returns at once, so the stack's thread is not held; an exception is logged with
        // what as the message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    work.call();
                } catch (Exception e) {
                    Log.e(TAG, what, e);
                }
            }
        });
    }

    /**
     * Like Runnable but may throw; onMain catches and logs the exception.
     */
    private interface Callable {
        void call() throws Exception;
    }

    @Override
    public void processResponse(final ResponseEvent event) {
        onMain("response", () -> onResponse(event));
    }

    @Override
    public void processRequest(final RequestEvent event) {
        onMain("request", () -> onRequest(event));
    }

    @Override
    public void processTimeout(final TimeoutEvent event) {
        onMain("timeout", () -> onTimeout(event));
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
        // I/O errors are only logged; no account or call state changes here.
        Log.i(TAG, "I/O error towards " + event.getHost() + ":" + event.getPort());
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
