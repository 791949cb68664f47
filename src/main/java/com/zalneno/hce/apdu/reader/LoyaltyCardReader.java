/*
 * Acts as an NFC reader callback: when a tag is discovered it opens an IsoDep connection and tells
 * the listener. After that, transceive sends hex APDU strings over the connection and turns each
 * reply into an ApduResponse. The isoDep field is the state the two methods share, so transceive
 * before any connected tag returns a failed, empty response. Host and listener are held only
 * weakly, so either may be gone when used.
 */
package com.zalneno.hce.apdu.reader;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.zalneno.hce.apdu.ApduResponse;
import com.zalneno.hce.utils.HexUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 发送apdu命令的类
 */
public class LoyaltyCardReader implements NfcAdapter.ReaderCallback {

    private IsoDep isoDep;

    private WeakReference<ReaderHost> host;
    private WeakReference<ConnectListener> listener;

    public interface ReaderHost {

    }

    public interface ConnectListener {
        void onConnected();
    }

    public LoyaltyCardReader(ReaderHost context, ConnectListener connectListener) {
        host = new WeakReference<>(context);
        listener = new WeakReference<>(connectListener);

    }

    public ApduResponse transceive(String apdu) {

        ApduResponse apduResponse = new ApduResponse();
        apduResponse.setSuccess(false);
        apduResponse.setData("");

        String response;

        if (isoDep != null) {


            try {
                Log.v("req=>", apdu);
                byte[] reqBytes = HexUtils.hexToBytes(apdu);
                byte[] repBytes = isoDep.transceive(reqBytes);
                response = HexUtils.bytesToHex(repBytes);

            } catch (IOException e) {

                e.printStackTrace();
                response = "";
            }


            // An IOException leaves the response empty, which is reported as failure with empty
            // data.
            int responseLength = response.length();

            if (responseLength == 0) {
                apduResponse.setSuccess(false);
                apduResponse.setData("");
                return apduResponse;
            }

            int responseEnd = responseLength;

            // The last four hex characters are the status word; for example, the reply 0102039000
            // gives sw1 90 and sw2 00, leaving data 010203.
            String sw1 = response.substring(responseEnd - 4, responseEnd - 2);
            String sw2 = response.substring(responseEnd - 2, responseEnd);
            Log.v("sw1 sw2", sw1 + " " + sw2);
            // Any SW1 other than 90 or 61 fails, and the status word itself becomes the data.
            if (!"90".equals(sw1) && !"61".equals(sw1)) {
                apduResponse.setSuccess(false);

                apduResponse.setData(sw1 + sw2);
                return apduResponse;
            }

            // A 61xx status word is kept as data while success is still set to true.
            if ("61".equals(sw1)) {
                apduResponse.setData(sw1 + sw2);
            }
            // Only 9000 strips the status word; a 90 with another SW2 succeeds with empty data.
            if ("90".equals(sw1) && "00".equals(sw2)) {
                apduResponse.setData(response.substring(0, responseEnd - 4));

            }

            Log.v("rep<=", response.substring(0, responseEnd - 4));

            apduResponse.setSuccess(true);
        }


        return apduResponse;
    }

    @Override
    public void onTagDiscovered(Tag tag) {

        Log.i("LoyaltyCardReader", "New tag discovered");
        // This replaces any earlier connection and is null for a tag without IsoDep, which makes
        // later transceive calls fail.
        isoDep = IsoDep.get(tag);
        if (isoDep != null) {
            try {
                isoDep.connect();
                // The listener may have been collected, in which case no callback is made.
                ConnectListener connectListener = listener != null ? listener.get() : null;
                if (connectListener != null) {
                    connectListener.onConnected();
                }

            } catch (IOException e) {
                Log.e("LoyaltyCardReader", "Error communicating with card: " + e.toString());
            }
        }
    }
}
