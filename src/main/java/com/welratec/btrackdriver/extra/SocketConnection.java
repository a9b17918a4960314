package com.welratec.btrackdriver.extra;

import android.content.Context;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Keeps one TCP connection to the tracking server on port 5217. Every send waits for a 2-byte "OK"
 * reply.
 */
public class SocketConnection {

    private static final int SERVER_PORT = 5217;
    private static SocketConnection SINGLETON_INSTANCE;
    private static final String SOCKET_RESPONSE = "OK";
    private SessionHelper mSessionHelper;
    private OutputStream mOutputStream;
    private DataOutputStream mDataOutputStream;
    private InputStream mInputStream;
    private Socket mSocket = null;
    private String mServerIp;

    /**
     * The server IP is read only here. resetServerIp closes the instance's socket and drops the
     * instance so the next getInstance reads it again.
     */
    private SocketConnection(Context context) {
        mSessionHelper = new SessionHelper(context);
        getServerIPAndPort();
    }

    public static synchronized SocketConnection getInstance(Context context) {
        if (SINGLETON_INSTANCE == null) {
            SINGLETON_INSTANCE = new SocketConnection(context);
        }
        return SINGLETON_INSTANCE;
    }

    public static void resetServerIp() {
        if (SINGLETON_INSTANCE != null) {
            SINGLETON_INSTANCE.resetSocket();
        }
        SINGLETON_INSTANCE = null;
    }

    /**
     * Returns true only when the reply is "OK", ignoring case. Any other reply, a timeout or an
     * exception closes the socket, so the next call reconnects. The connect timeout is 5 s and the
     * read timeout is 3 s. Sends from several threads (live records, history batches) take turns
     * on the one socket.
     */
    public synchronized boolean sendGPSDataOnServer(String data) {
        try {

            if (mSocket == null) {
                mSocket = new Socket();
                mSocket.connect(new InetSocketAddress(mServerIp, SERVER_PORT), 5000);
                mSocket.setSoTimeout(3000);

                mOutputStream = mSocket.getOutputStream();
                mInputStream = mSocket.getInputStream();
                mDataOutputStream = new DataOutputStream(mOutputStream);

                mDataOutputStream.write(data.getBytes());
                mDataOutputStream.flush();

                byte[] buf = new byte[2];
                // A short read such as "O" fails the comparison. A read of -1 at end of stream
                // makes new String throw, and the catch handles that.
                int count = mInputStream.read(buf, 0, buf.length);
                String _inputString = new String(buf, 0, count);

                if (_inputString.equalsIgnoreCase(SOCKET_RESPONSE)) {
                    return true;
                }
                resetSocket();

                return false;
            }

            //socket already connected live data send
            //location Sending to server
            mDataOutputStream.write(data.getBytes());
            mDataOutputStream.flush();


            byte[] buf = new byte[2];
            int count = mInputStream.read(buf, 0, buf.length);
            String _inputString = new String(buf, 0, count);

            if (_inputString.equalsIgnoreCase(SOCKET_RESPONSE)) {
                return true;
            }
            resetSocket();

            return false;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", "Error" + e.toString());

            resetSocket();

            return false;
        }
    }

    private void resetSocket() {
        if (mSocket != null) {
            try {
                if (mOutputStream != null) {
                    mOutputStream.close();
                }

                if (mInputStream != null) {
                    mInputStream.close();
                }

                if (mDataOutputStream != null) {
                    mDataOutputStream.close();
                }

                mSocket.close();
                mSocket = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getServerIPAndPort() {
        // One specific activation key selects a fixed server address. Otherwise the IP saved under
        // IPADDRESS is used, which is "" if none was saved.
        if (mSessionHelper.getString(SessionConstant.ACTIVATION_KEY).equalsIgnoreCase("testuffizio"))
            mServerIp = "203.0.113.62";
        else
            mServerIp = mSessionHelper.getString(SessionConstant.IPADDRESS);
    }
}
