package fr.obteto.turf.core.socket;

import org.java_websocket.enums.ReadyState;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * WebSocket connection that can be opened again after it closed. The protocol is handled by
 * Java-WebSocket; each connect() after a close opens a new connection. Listener callbacks run on
 * the connection's own thread.
 */
public class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final URI mURI;
    private final Listener mListener;
    private final Map<String, String> mExtraHeaders;
    private org.java_websocket.client.WebSocketClient mConnection;

    /**
     * @param extraHeaders HTTP headers added to the handshake, or null
     */
    public WebSocketClient(URI uri, Listener listener, Map<String, String> extraHeaders) {
        mURI = uri;
        mListener = listener;
        mExtraHeaders = extraHeaders;
    }

    /**
     * Does nothing while connected or connecting.
     */
    public synchronized void connect() {
        if (isConnectedOrConnecting()) {
            return;
        }
        mConnection = new Connection();
        mConnection.connect();
    }

    /**
     * Closes the connection, also while it is still connecting.
     */
    public synchronized void disconnect() {
        if (mConnection != null) {
            mConnection.close(CloseFrame.NORMAL);
        }
    }

    public synchronized boolean isConnectedOrConnecting() {
        return mConnection != null
                && (mConnection.getReadyState() == ReadyState.NOT_YET_CONNECTED || mConnection.getReadyState() == ReadyState.OPEN);
    }

    private class Connection extends org.java_websocket.client.WebSocketClient {

        Connection() {
            super(mURI, mExtraHeaders);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            mListener.onConnect();
        }

        @Override
        public void onMessage(String message) {
            mListener.onMessage(message);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            mListener.onMessage(data);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            mListener.onDisconnect(code, reason);
        }

        @Override
        public void onError(Exception error) {
            mListener.onError(error);
        }
    }
}
