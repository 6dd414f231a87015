/*
 * Stand-in for the app's chat server (XMPP), which cannot be had. A minimal XMPP server on the
 * loopback address that the setting "elnonia.xmpp" (host:port) names, speaking only what Smack
 * 4.0's TCP connection and the app's chat code (core/xmpp) use: the stream, SASL PLAIN without
 * TLS, resource binding, the session, an empty roster, presence (accepted, not broadcast) and
 * message routing between signed-in users. It works on the same Store as the native core's
 * stand-in: the IM account is the app account (user = uid, password = an access token of one of
 * the user's open sessions), and every routed chat message is kept there as history, which the
 * web API's stand-in serves (ChatsApi).
 */
package com.solrevia.standin.xmpp;

import com.solrevia.standin.Store;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A loopback socket named by the setting gets one daemon thread per connection, and each Client
 * reads the stream stanza by stanza with a namespace-aware pull parser. A Client's state builds up
 * in order: SASL success sets mUid and the next stream offers bind and session instead of
 * mechanisms; binding sets mJid and registers the Client in sOnline. Only after binding are
 * messages routed. Routing writes each message to the Store under both uids, then to every Client
 * bound for the receiver. The sOnline map is shared by all client threads, and unbind removes a
 * Client when its stream ends or is bound again.
 */
public final class XmppServer {
    /** Store item kind of a chat message; seen by its sender and its receiver. */
    public static final String KIND_CHAT = "chat";

    private static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    private static final String NS_SESSION = "urn:ietf:params:xml:ns:xmpp-session";

    /** A chat message as the server routed it: bare uids, the raw body, the server's time. */
    public static final class ChatRecord {
        public final String from;
        public final String to;
        public final String type;
        public final String body;
        public final long timestamp;

        ChatRecord(String from, String to, String type, String body, long timestamp) {
            this.from = from;
            this.to = to;
            this.type = type;
            this.body = body;
            this.timestamp = timestamp;
        }
    }

    private static ServerSocket sSocket;
    /** Bound client streams by uid. */
    private static final Map<String, List<Client>> sOnline = new ConcurrentHashMap<>();

    private XmppServer() {
    }

    /** Starts the server once, when the setting points at this machine. */
    public static synchronized void startIfLocal() {
        if (sSocket != null) {
            return;
        }
        String endpoint = System.getProperty("elnonia.xmpp", "");
        int colon = endpoint.lastIndexOf(':');
        String host = colon < 0 ? endpoint : endpoint.substring(0, colon);
        if (colon < 0 || !("127.0.0.1".equals(host) || "localhost".equals(host))) {
            return;
        }
        try {
            sSocket = new ServerSocket(Integer.parseInt(endpoint.substring(colon + 1)), 50,
                    InetAddress.getByName("127.0.0.1"));
        } catch (IOException | NumberFormatException e) {
            throw new IllegalStateException("the chat server's stand-in cannot listen on " + endpoint, e);
        }
        Thread acceptor = new Thread(XmppServer::accept, "xmpp-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void accept() {
        while (true) {
            try {
                Socket socket = sSocket.accept();
                Thread thread = new Thread(new Client(socket), "xmpp-standin-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client stream. */
    private static final class Client implements Runnable {
        private final Socket mSocket;
        private Writer mWriter;
        private String mDomain = "localhost";
        private String mUid;
        private String mJid;

        Client(Socket socket) {
            mSocket = socket;
        }

        @Override
        public void run() {
            try {
                Reader reader = new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8);
                mWriter = new OutputStreamWriter(mSocket.getOutputStream(), StandardCharsets.UTF_8);
                XmlPullParser parser = parser(reader);
                while (true) {
                    int event = parser.next();
                    if (event == XmlPullParser.END_DOCUMENT
                            || (event == XmlPullParser.END_TAG && parser.getDepth() == 1)) {
                        break;
                    }
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (parser.getDepth() == 1) {
                        openStream(parser.getAttributeValue(null, "to"));
                        continue;
                    }
                    Element stanza = Element.read(parser);
                    if ("auth".equals(stanza.name) && NS_SASL.equals(stanza.namespace)) {
                        if (authenticate(stanza.text)) {
                            // the client opens a new stream on the same connection
                            parser = parser(reader);
                        }
                    } else if ("iq".equals(stanza.name)) {
                        iq(stanza);
                    } else if ("message".equals(stanza.name) && mJid != null) {
                        route(stanza);
                    }
                    // presence is accepted and not broadcast: nothing in the app reads it
                }
                send("</stream:stream>");
            } catch (IOException | XmlPullParserException e) {
                // the client went away
            } finally {
                unbind();
                try {
                    mSocket.close();
                } catch (IOException ignored) {
                    // closed already
                }
            }
        }

        private static XmlPullParser parser(Reader reader) throws XmlPullParserException {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(reader);
            return parser;
        }

        private void openStream(String to) throws IOException {
            if (to != null && !to.isEmpty()) {
                mDomain = to;
            }
            StringBuilder out = new StringBuilder("<?xml version='1.0'?><stream:stream"
                    + " xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                    + " version='1.0' id='" + UUID.randomUUID().toString().substring(0, 8)
                    + "' from='" + escape(mDomain) + "'><stream:features>");
            if (mUid == null) {
                out.append("<mechanisms xmlns='" + NS_SASL + "'><mechanism>PLAIN</mechanism></mechanisms>");
            } else {
                out.append("<bind xmlns='" + NS_BIND + "'/><session xmlns='" + NS_SESSION + "'/>");
            }
            send(out.append("</stream:features>").toString());
        }

        /** SASL PLAIN: [authzid] NUL uid NUL access token of one of the user's sessions. */
        private boolean authenticate(String text) throws IOException {
            String uid = null;
            try {
                String[] parts = new String(java.util.Base64.getDecoder().decode(text.trim()),
                        StandardCharsets.UTF_8).split("\0", -1);
                if (parts.length == 3) {
                    Store.Session session = Store.get().session(parts[2]);
                    if (session != null && session.uid.equals(parts[1])
                            && Store.get().user(parts[1]) != null) {
                        uid = parts[1];
                    }
                }
            } catch (IllegalArgumentException e) {
                // not base64
            }
            if (uid == null) {
                send("<failure xmlns='" + NS_SASL + "'><not-authorized/></failure>");
                return false;
            }
            mUid = uid;
            send("<success xmlns='" + NS_SASL + "'/>");
            return true;
        }

        private void iq(Element iq) throws IOException {
            String type = iq.attribute("type");
            String id = escape(iq.attribute("id"));
            if (!"get".equals(type) && !"set".equals(type)) {
                return;
            }
            Element child = iq.children.isEmpty() ? null : iq.children.get(0);
            if (mUid != null && child != null && "bind".equals(child.name) && NS_BIND.equals(child.namespace)) {
                Element resource = child.child("resource");
                String name = resource == null || resource.text.trim().isEmpty()
                        ? UUID.randomUUID().toString().substring(0, 8) : resource.text.trim();
                unbind();
                mJid = mUid + "@" + mDomain + "/" + name;
                sOnline.computeIfAbsent(mUid, k -> new CopyOnWriteArrayList<>()).add(this);
                send("<iq type='result' id='" + id + "'><bind xmlns='" + NS_BIND + "'><jid>"
                        + escape(mJid) + "</jid></bind></iq>");
            } else if (mUid != null && child != null && "session".equals(child.name)) {
                send("<iq type='result' id='" + id + "'/>");
            } else if (mJid != null && child != null && "query".equals(child.name)
                    && "jabber:iq:roster".equals(child.namespace) && "get".equals(type)) {
                // The roster reply is always empty, while an XMPP server answers with the contacts
                // it stores for the account.
                send("<iq type='result' id='" + id + "' to='" + escape(mJid)
                        + "'><query xmlns='jabber:iq:roster'/></iq>");
            } else {
                send("<iq type='error' id='" + id + "'><error type='cancel'><service-unavailable"
                        + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        }

        /** Keeps a chat message as history and hands it to the receiver's bound streams. */
        private void route(Element message) {
            String to = message.attribute("to");
            Element body = message.child("body");
            // A message without a body is dropped here, while an XMPP server routes a message
            // whatever its payload.
            if (to == null || body == null) {
                return;
            }
            // Only the part before the @ picks the receiver, so domain and resource are ignored
            // and the message goes to every bound stream of that uid. An XMPP server delivers a
            // message addressed to a full JID to that resource only.
            String toUid = to.contains("@") ? to.substring(0, to.indexOf('@')) : to;
            if (Store.get().user(toUid) == null) {
                return;
            }
            String type = message.attribute("type") == null ? "normal" : message.attribute("type");
            long now = System.currentTimeMillis();
            Store.get().addItem(KIND_CHAT, new ChatRecord(mUid, toUid, type, body.text, now),
                    mUid, toUid);
            String id = message.attribute("id");
            // The tstamp child is not part of XMPP's message stanza; it carries the same server
            // time that the history record keeps.
            String stanza = "<message from='" + escape(mJid) + "' to='" + escape(to) + "' type='"
                    + escape(type) + "'" + (id == null ? "" : " id='" + escape(id) + "'")
                    + "><body>" + escape(body.text) + "</body><tstamp>" + now + "</tstamp></message>";
            List<Client> receivers = sOnline.get(toUid);
            if (receivers != null) {
                for (Client receiver : receivers) {
                    try {
                        receiver.send(stanza);
                    } catch (IOException e) {
                        // that stream is closing
                    }
                }
            }
        }

        private void unbind() {
            if (mUid != null && sOnline.containsKey(mUid)) {
                sOnline.get(mUid).remove(this);
            }
        }

        private void send(String xml) throws IOException {
            synchronized (this) {
                mWriter.write(xml);
                mWriter.flush();
            }
        }
    }

    /** A stanza read off the stream: name, namespace, attributes, text and child elements. */
    private static final class Element {
        String name;
        String namespace;
        final Map<String, String> attributes = new java.util.HashMap<>();
        String text = "";
        final List<Element> children = new ArrayList<>();

        /** Reads the element whose start tag the parser is on, up to its end tag. */
        static Element read(XmlPullParser parser) throws IOException, XmlPullParserException {
            Element element = new Element();
            element.name = parser.getName();
            element.namespace = parser.getNamespace();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            StringBuilder text = new StringBuilder();
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    element.children.add(read(parser));
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
            element.text = text.toString();
            return element;
        }

        String attribute(String key) {
            return attributes.get(key);
        }

        Element child(String childName) {
            for (Element child : children) {
                if (child.name.equals(childName)) {
                    return child;
                }
            }
            return null;
        }
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }
}
