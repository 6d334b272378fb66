// The stand-in for the app's backend (stubs/server): its SIP side, over UDP on 127.0.0.1 only, with JAIN-SIP.
// The provider's registrar checks the account's digest password (401 challenge, then 200 or 403). The called phone
// is a device, so a plain stand-in plays it: it answers every call from a registered account, hangs up with a BYE
// after a set time, and each answered call leaves a call record in the Store, which debits the balance.
package com.calrevel.mobiledialer.standin;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class SipServer implements SipListener {
    static final String REALM = "calrevel";
    private static final String HOST = "127.0.0.1";
    /** The RTP payload types the stand-in phone plays: PCMU, GSM, PCMA, G.722. */
    private static final List<String> PLAYS = List.of("0", "3", "8", "9");

    /** One call the stand-in phone answered. */
    private static final class Call {
        final String caller, called;
        final Dialog dialog;
        long answeredAt;
        ScheduledFuture<?> hangUp;

        Call(String caller, String called, Dialog dialog) {
            this.caller = caller;
            this.called = called;
            this.dialog = dialog;
        }
    }

    private final Store store;
    private final int port;
    private final SipStack stack;
    private final SipProvider provider;
    private final AddressFactory addresses;
    private final HeaderFactory headers;
    private final MessageFactory messages;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    /** The contact each registered number gave. */
    private final Map<String, String> bindings = new ConcurrentHashMap<>();
    /** The answered calls, by Call-ID. */
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in phone");
        t.setDaemon(true);
        return t;
    });
    private volatile int callSeconds = Integer.getInteger("standin.sip.call_seconds", 5);

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public SipServer(Store store, int port) throws Exception {
        this.store = store;
        if (port == 0) {
            try (DatagramSocket free = new DatagramSocket(0, InetAddress.getByName(HOST))) {
                port = free.getLocalPort();
            }
        }
        this.port = port;
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties p = new Properties();
        p.setProperty("javax.sip.STACK_NAME", "stand-in-" + port);
        stack = factory.createSipStack(p);
        addresses = factory.createAddressFactory();
        headers = factory.createHeaderFactory();
        messages = factory.createMessageFactory();
        provider = stack.createSipProvider(stack.createListeningPoint(HOST, port, "udp"));
        provider.addSipListener(this);
        stack.start();
    }

    public int port() {
        return port;
    }

    /** How long the stand-in phone stays on the line before it hangs up. */
    public void setCallSeconds(int seconds) {
        callSeconds = seconds;
    }

    public void stop() {
        timer.shutdownNow();
        stack.stop();
    }

    @Override
    public synchronized void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        try {
            switch (request.getMethod()) {
                case Request.REGISTER -> register(request);
                case Request.INVITE -> answer(event);
                case Request.ACK -> answered(callId(request));
                case Request.BYE -> {
                    transaction(event).sendResponse(messages.createResponse(Response.OK, request));
                    Call call = calls.get(callId(request));
                    if (call != null && call.hangUp != null) {
                        call.hangUp.cancel(false);
                    }
                    end(callId(request));
                }
                default -> { }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 401 with a fresh nonce until the request carries a digest; then 200 if it is the account's password, else 403. */
    private void register(Request request) throws Exception {
        String number = ((SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
        AuthorizationHeader auth = (AuthorizationHeader) request.getHeader(AuthorizationHeader.NAME);
        if (auth == null || !nonces.contains(auth.getNonce())) {
            Response challenge = messages.createResponse(Response.UNAUTHORIZED, request);
            WWWAuthenticateHeader www = headers.createWWWAuthenticateHeader("Digest");
            www.setRealm(REALM);
            www.setNonce(Long.toHexString(random.nextLong()));
            www.setAlgorithm("MD5");
            nonces.add(www.getNonce());
            challenge.addHeader(www);
            reply(request, challenge);
            return;
        }
        Account a = store.findByNumber(auth.getUsername());
        String expected = a == null ? "" : Store.md5(Store.md5(auth.getUsername() + ":" + REALM + ":" + a.password)
                + ":" + auth.getNonce() + ":" + Store.md5(request.getMethod() + ":" + auth.getURI()));
        if (a == null || !a.number.equals(number) || !expected.equalsIgnoreCase(auth.getResponse())) {
            reply(request, messages.createResponse(Response.FORBIDDEN, request));
            return;
        }
        ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
        int expires = request.getExpires() == null ? 3600 : request.getExpires().getExpires();
        Response ok = messages.createResponse(Response.OK, request);
        if (expires == 0 || contact == null) {
            bindings.remove(number);
        } else {
            bindings.put(number, contact.getAddress().toString());
            ok.addHeader(contact);
        }
        ok.addHeader(headers.createExpiresHeader(expires));
        reply(request, ok);
    }

    /**
     * The stand-in phone takes every call from a registered account at once, with an SDP answer of no media in the
     * first offered format it plays; an offer of none of them is refused (488).
     */
    private void answer(RequestEvent event) throws Exception {
        Request invite = event.getRequest();
        ServerTransaction st = transaction(event);
        String caller = ((SipURI) ((FromHeader) invite.getHeader(FromHeader.NAME)).getAddress().getURI()).getUser();
        String user = ((SipURI) invite.getRequestURI()).getUser();
        // The dialled number is the user part unescaped, as a provider reads it ("%20" is a space, "+" stays).
        String called = URLDecoder.decode(user.replace("+", "%2B"), StandardCharsets.UTF_8);
        if (!bindings.containsKey(caller)) {
            refuse(st, invite, Response.FORBIDDEN);
            return;
        }
        List<String> offered = audioFormats(invite);
        store.messages.println("SIP call from " + caller + " to " + called + " offers audio RTP/AVP " + String.join(" ", offered));
        offered.retainAll(PLAYS);
        if (offered.isEmpty()) {
            refuse(st, invite, Response.NOT_ACCEPTABLE_HERE);
            return;
        }
        Response ok = messages.createResponse(Response.OK, invite);
        ((ToHeader) ok.getHeader(ToHeader.NAME)).setTag(tag());
        SipURI me = addresses.createSipURI(user, HOST);
        me.setPort(port);
        ok.addHeader(headers.createContactHeader(addresses.createAddress(me)));
        String sdp = "v=0\r\no=- 0 0 IN IP4 " + HOST + "\r\ns=-\r\nc=IN IP4 " + HOST + "\r\nt=0 0\r\n"
                + "m=audio 0 RTP/AVP " + offered.get(0) + "\r\n";
        ok.setContent(sdp, headers.createContentTypeHeader("application", "sdp"));
        calls.put(callId(invite), new Call(caller, called, st.getDialog()));
        st.sendResponse(ok);
    }

    private void refuse(ServerTransaction st, Request invite, int status) throws Exception {
        Response refused = messages.createResponse(status, invite);
        ((ToHeader) refused.getHeader(ToHeader.NAME)).setTag(tag());
        st.sendResponse(refused);
    }

    /** The payload types of the SDP offer's audio line, in its order. */
    private static List<String> audioFormats(Request invite) {
        String sdp = invite.getRawContent() == null ? "" : new String(invite.getRawContent(), StandardCharsets.UTF_8);
        for (String line : sdp.split("\r?\n")) {
            String[] m = line.trim().split(" ");
            if (m[0].equals("m=audio") && m.length > 3) {
                return new ArrayList<>(Arrays.asList(m).subList(3, m.length));
            }
        }
        return new ArrayList<>();
    }

    /** On the caller's ACK the call is up: the phone hangs up after callSeconds. */
    private void answered(String callId) {
        Call call = calls.get(callId);
        if (call != null && call.answeredAt == 0) {
            call.answeredAt = System.currentTimeMillis();
            call.hangUp = timer.schedule(() -> hangUp(callId), callSeconds, TimeUnit.SECONDS);
        }
    }

    private synchronized void hangUp(String callId) {
        Call call = calls.get(callId);
        if (call == null) {
            return;
        }
        try {
            Request bye = call.dialog.createRequest(Request.BYE);
            call.dialog.sendRequest(provider.getNewClientTransaction(bye));
        } catch (Exception e) {
            e.printStackTrace();
        }
        end(callId);
    }

    /** The call record: the seconds from answer to hang-up, priced by the Store. */
    private void end(String callId) {
        Call call = calls.remove(callId);
        if (call != null && call.answeredAt > 0) {
            int seconds = (int) Math.round((System.currentTimeMillis() - call.answeredAt) / 1000.0);
            store.addCall(call.caller, call.called, seconds, "ANSWERED");
        }
    }

    private ServerTransaction transaction(RequestEvent event) throws Exception {
        ServerTransaction st = event.getServerTransaction();
        return st != null ? st : provider.getNewServerTransaction(event.getRequest());
    }

    private void reply(Request request, Response response) throws Exception {
        ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(tag());
        provider.sendResponse(response);
    }

    private String tag() {
        return Long.toHexString(random.nextLong());
    }

    private static String callId(Request request) {
        return ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
    }

    @Override
    public void processResponse(ResponseEvent event) {
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
