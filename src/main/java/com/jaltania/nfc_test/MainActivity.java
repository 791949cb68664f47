/*
 * Drives a card-reading screen for a Cordova plugin. The launching intent carries an id that
 * DFHPlugin resolves to a CallbackContext, and the text report or error is delivered through that
 * context before the activity finishes. While resumed, the activity holds NFC foreground dispatch,
 * so a tapped tag arrives in onNewIntent. That method runs the whole exchange in order: read the
 * card number, the wallet balance and ten transaction records, then send an initialize-load and a
 * finish-load command. Every card command passes through exchange, which converts hex strings to
 * bytes with hexToBytes and converts responses back with toHexString.
 */
package com.jaltania.nfc_test;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.utils.ResourceHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;

public class MainActivity extends Activity {
    /**
     * Intent extra under which the caller passes the callback id, later used as the key for
     * DFHPlugin.getCallbackContext.
     */
    private static final String 	KEY_CALLBACKID = "CallbackContext";

    /**
     * Null when the intent lacks the extra; onNewIntent then ignores every tag.
     */
    private String callbackId;

    /**
     * Relaunches this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a dispatched tag reaches the
     * running instance through onNewIntent instead of starting a new one.
     */
    private PendingIntent pendingIntent;
    private NfcAdapter nfcAdapter;
    /**
     * Not assigned anywhere in this class, so intentFilters and techLists stay null;
     * enableForegroundDispatch with both null delivers every discovered tag.
     */
    IntentFilter[] intentFilters;
    String[][] techLists;
    private Resources resources;
    /**
     * Set to true in onNewIntent when a tag lists the NfcA technology; it is never reset to false.
     */
    boolean hasNfcA;

    // NFC错误信息
    private static final String ERROR_NOT_EXIST = "nfc_notfound";
    /**
     * Error strings sent to the caller through reportError when the device has no NFC adapter or
     * NFC is switched off.
     */
    private static final String ERROR_DISABLED = "nfc_disabled";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Read before the NFC checks because reportError needs it to find the caller's context.
        callbackId = intent.getStringExtra(KEY_CALLBACKID);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // reportError finishes only when a context is found, and either way the rest of onCreate
        // still runs; with a null adapter, onResume and onPause skip foreground dispatch.
        if(nfcAdapter == null) {    //  无NFC
            reportError(ERROR_NOT_EXIST);
        } else if(!nfcAdapter.isEnabled()) {    //  NFC未启用
            reportError(ERROR_DISABLED);
        }

        final ResourceHelper resHelper = ResourceHelper.getInstance(this);
        setContentView(resHelper.getLayoutId("nfcard"));
        ((ImageView)findViewById(resHelper.getViewId("nfc_close"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resources = this.getResources();

        // Pending Intent for this app
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.
                        FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Handles a tag carried by the launching intent itself, so a tag that started the activity
        // is read like one delivered later.
        onNewIntent(getIntent());

        foregroundImage = (ImageView)findViewById(resHelper.getViewId("nfc_fg_id"));
        animationSet = new AnimationSet(true);
        // Slides the foreground image vertically from 40% to 5% of the parent's height,
        // decelerating over 2 seconds and restarting forever; the horizontal position stays at
        // zero.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0.4f,
                Animation.RELATIVE_TO_PARENT, 0.05f);
        translateAnimation.setDuration(2000L);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.RESTART);
        // The set is started through animationHandler rather than directly, so it begins when the
        // posted message is handled on the main looper after onCreate returns.
        animationSet.addAnimation(translateAnimation);
        // 动画开始
        animationHandler.sendEmptyMessage(0);
    }

    /**
     * Unlike failScan, this looks the context up itself because it runs from onCreate before any
     * tag is handled; with no context the error is dropped and the activity stays open.
     */
    private void reportError(String msg) {
        CallbackContext ctx = DFHPlugin.getCallbackContext(callbackId);
        if(ctx != null) {
            ctx.error(msg);
            finish();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * creating the activity; handleMessage ignores the message contents.
     */
    private final Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(foregroundImage != null) {
                foregroundImage.startAnimation(animationSet);
            }
        }
    };

    ImageView foregroundImage;
    AnimationSet animationSet;

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch is released while paused; the null check covers devices without NFC.
        if(nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(nfcAdapter != null) {
            // Re-enabled on every resume so this activity keeps priority for tags while visible.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Runs both for the launching intent and for tag dispatches; an intent without a tag,
        // callback id or registered context is ignored without reporting anything.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if(tag == null) return;
        if(callbackId == null || callbackId.isEmpty()) return;
        CallbackContext ctx = DFHPlugin.getCallbackContext(callbackId);
        if(ctx == null) return;

        {
            // strTech accumulates the report: the tech list one per line, the card id in hex, then
            // a section per successful step separated by asterisk lines; a failure sends the
            // partial report as the error message.
            String[]techlist = tag.getTechList();
            String strTech = "";
            for (String tech:techlist) {
                strTech += tech + "\n";
                if (tech.equals("android.nfc.tech.NfcA")) hasNfcA = true;
            }
            strTech+="卡片ID："+toHexString(tag.getId())+"\n";
            strTech+="***********************\n";

            IsoDep isoDep;
            // IsoDep.get returns null when the tag does not support ISO-DEP, which ends the scan
            // with an error.
            isoDep =IsoDep.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
            if (isoDep == null) {
                Toast.makeText(this,"The tag is not nfca",Toast.LENGTH_SHORT).show();
                failScan(ctx, strTech + "The tag is not nfca");
                return;
            } else {
                Toast.makeText(this,"The tag is  nfca",Toast.LENGTH_SHORT).show();
            }

            try {
                // A failed connect only logs and shows a toast; execution still continues into the
                // reads below.
                isoDep.connect();

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this,"nfca connect error",Toast.LENGTH_SHORT).show();
            }

            // The finally block closes the connection on every exit from here, including each
            // early return after failScan.
            try {
            //定义通用StringBuffer接收返回数据
            StringBuffer ReturnData =  new StringBuffer();

            //读取市民卡卡号
            boolean bReadCardNo = readCardNo(isoDep,ReturnData);
            // Each step below follows the same pattern: on failure, append a message, report the
            // partial text through failScan and return.
            if (!bReadCardNo) {
                strTech+="读取市民卡号失败！";
                failScan(ctx, strTech);
                return;
            }
            strTech+="市民卡号：" + ReturnData.toString() + "\n";
            strTech+="***********************\n";

            //读取电子钱包余额
            StringBuffer BalanceData =  new StringBuffer();
            // BalanceData receives the balance already converted to a decimal string.
            boolean bReadBalance = readBalance(isoDep,BalanceData);
            if (!bReadBalance) {
                strTech+="读取电子钱包余额失败！";
                failScan(ctx, strTech);
                return;
            }
            strTech+="电子钱包余额:" + BalanceData.toString() + "分\n";
            strTech+="***********************\n";
            //读取电子钱包交易记录
            HashMap<String,String> mHashReturnData = new HashMap<String,String>();
            // On success the map holds keys Record1 to Record10, each a record's hex data with the
            // status word removed.
            boolean bReadTransactions = readTransactions(isoDep,mHashReturnData);
            if (!bReadTransactions) {
                strTech+="读取电子钱包交易记录失败！！！";
                failScan(ctx, strTech);
                return;
            }
            strTech+="电子钱包交易记录第1条:" + mHashReturnData.get("Record1") + "\n";
            strTech+="电子钱包交易记录第2条:" + mHashReturnData.get("Record2") + "\n";
            strTech+="电子钱包交易记录第3条:" + mHashReturnData.get("Record3") + "\n";
            strTech+="电子钱包交易记录第4条:" + mHashReturnData.get("Record4") + "\n";
            strTech+="电子钱包交易记录第5条:" + mHashReturnData.get("Record5") + "\n";
            strTech+="电子钱包交易记录第6条:" + mHashReturnData.get("Record6") + "\n";
            strTech+="电子钱包交易记录第7条:" + mHashReturnData.get("Record7") + "\n";
            strTech+="电子钱包交易记录第8条:" + mHashReturnData.get("Record8") + "\n";
            strTech+="电子钱包交易记录第9条:" + mHashReturnData.get("Record9") + "\n";
            strTech+="电子钱包交易记录第10条:" + mHashReturnData.get("Record10") + "\n";

            // 圈存初始化
            HashMap<String,String> mHashOrderData = new HashMap<String,String>();
            HashMap<String,String> mHashReturnInitData = new HashMap<String, String>();
            // The amount and terminal id are fixed strings; initLoad encodes the amount as eight
            // hex digits, so "100" is sent as 00000064.
            mHashOrderData.put("Money","100");
            mHashOrderData.put("Terminal","310000000001");
            mHashOrderData.put("CardNo",ReturnData.toString());
            // initLoad needs a card number of at least 19 characters, which readCardNo guarantees
            // by requiring 20 hex characters and dropping one.
            boolean bInit = initLoad(mHashOrderData,isoDep,mHashReturnInitData);
            if (!bInit) {
                strTech+="圈存初始化失败！！！";
                failScan(ctx, strTech);
                return;
            } else {
                strTech+="命令：" + mHashReturnInitData.get("Command") + "\n";
                strTech+="返回" + mHashReturnInitData.get("Result") + "\n";
                strTech+="***********************\n";
            }

            //圈存
            HashMap<String,String> mHashFinishInitData = new HashMap<String, String>();
            HashMap<String,String> mHashReturnFinishData = new HashMap<String, String>();
            // The finish command reuses the timestamp that initLoad generated; MAC2 is a fixed
            // value here.
            mHashFinishInitData.put("TradeTime",mHashReturnInitData.get("TradeTime"));
            mHashFinishInitData.put("MAC2","12345678");
            boolean bFinish = finishLoad(mHashFinishInitData,isoDep,mHashReturnFinishData);
            // Command and response are appended before the result is checked, because finishLoad
            // fills them in on failure too.
            strTech+="命令：" + mHashReturnFinishData.get("Command") + "\n";
            strTech+="返回" + mHashReturnFinishData.get("Result") + "\n";
            if (!bFinish) {
                strTech+="圈存失败！！！";
                failScan(ctx, strTech);
                return;
            }

            // Success delivers the full report and closes the screen; the finally block then
            // closes the IsoDep connection.
            ctx.success(tag == null ? "" : strTech);
            finish();
            } finally {
                try {
                    isoDep.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Sends the partial report as the error and finishes; callers return right after, so no
     * further commands are sent.
     */
    private void failScan(CallbackContext ctx, String msg) {
        ctx.error(msg);
        finish();
    }

    /**
     * Sends one hex-encoded command and appends the response hex to output without clearing it, so
     * callers empty the buffer between commands. Returns false on an I/O failure or a response
     * shorter than two bytes.
     */
    public boolean exchange(IsoDep isoDep,String command,StringBuffer output) {
        String response = "";
        byte[] commandBytes = hexToBytes(command);
        byte[] apduResponse = null;
        try {
            apduResponse = isoDep.transceive(commandBytes);
        } catch (IOException e) {
            Log.i("transfer error", command);
            e.printStackTrace();
            return false;
        }
        // 响应至少包含两字节状态字
        if (apduResponse == null || apduResponse.length < 2) {
            Log.i("transfer error", command);
            return false;
        }
        // toHexString yields uppercase hex, two characters per byte, so a two-byte status-only
        // reply becomes four characters.
        response = toHexString(apduResponse);
        output.append(response);
        // 去掉末尾的状态字
        if (output.length() != "9000".length()) {
            output.delete(output.length() - "9000".length(), output.length());
        }
        return true;
    }

    /**
     * Selects the card application and discards the reply by clearing the temporary buffer, then
     * reads the number.
     */
    public boolean readCardNo(IsoDep isoDep,StringBuffer output) {
        StringBuffer output_tmp   =  new StringBuffer();

        //选择卡内应用
        if (exchange(isoDep,"00A4040008A000000632010105",output_tmp))  {
            output_tmp.delete(0,output_tmp.length());
        } else {
            return false;
        }

        //读取市民卡号
        if (exchange(isoDep,"00B0950A0A",output_tmp) && output_tmp.length() >= 20)  {
            output_tmp.delete(0,1);
            output.append(output_tmp);
        } else {
            return false;
        }
        return true;

    }

    /**
     * Selects the application, then parses the balance reply as a base-16 int and appends its
     * decimal form.
     */
    public boolean readBalance(IsoDep isoDep,StringBuffer output) {
        StringBuffer output_tmp   =  new StringBuffer();

        //选择卡内应用
        if (exchange(isoDep,"00A4040008A000000632010105",output_tmp))  {
            output_tmp.delete(0,output_tmp.length());
        } else {
            return false;
        }

        //读电子钱包余额
        if (exchange(isoDep,"805C000204",output_tmp) && output_tmp.length() >= 8)  {
            try {
                // For example, 00000064 gives "100"; a value above 7FFFFFFF or more than eight
                // digits overflows int, and the NumberFormatException is reported as a failed
                // read.
                output.append(Integer.toString(Integer.parseInt(output_tmp.toString(),16)));
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            return false;
        }
        return true;

    }

    /**
     * Reselects the application, then reads records 1 to 10 with commands that differ only in the
     * record-number byte. A failed read stops at once and returns false, leaving earlier records
     * in the map.
     */
    public boolean readTransactions(IsoDep isoDep,HashMap<String,String> mHashReturnData) {
        StringBuffer output_tmp   =  new StringBuffer();

        //选择卡内应用
        if (exchange(isoDep,"00A4040008A000000632010105",output_tmp))  {
            output_tmp.delete(0,output_tmp.length());
        } else {
            return false;
        }

        //读取第1条记录
        if (exchange(isoDep,"00B201C400",output_tmp))  {
            mHashReturnData.put("Record1",output_tmp.toString());
            output_tmp.delete(0,output_tmp.length());
        } else {
            return false;
        }

        //读取第2条记录
        if (exchange(isoDep,"00B202C400",output_tmp))  {
            mHashReturnData.put("Record2",output_tmp.toString());
            output_tmp.delete(0,output_tmp.length());
        } else {
            return false;
        }

        //读取第3条记录
        if (exchange(isoDep,"00B203C400",output_tmp))  {
            mHashReturnData.put("Record3",output_tmp.toString());
            output_tmp.delete(0,output_tmp.length());
        } else {
            return false;
        }

        //读取第4条记录
        if (exchange(isoDep,"00B204C400",output_tmp))  {
            mHashReturnData.put("Record4",output_tmp.toString());
            output_tmp.delete(0,output_tmp.length());
        } else {
            return false;
        }

        //读取第5条记录
        if (exchange(isoDep,"00B205C400",output_tmp))  {
            mHashReturnData.put("Record5",output_tmp.toString());
            output_tmp.delete(0,output_tmp.length());
        } else {
            return false;
        }

        //读取第6条记录
        if (exchange(isoDep,"00B206C400",output_tmp))  {
            mHashReturnData.put("Record6",output_tmp.toString());
            output_tmp.delete(0,output_tmp.length());
        } else {
            return false;
        }

        //读取第7条记录
        if (exchange(isoDep,"00B207C400",output_tmp))  {
            mHashReturnData.put("Record7",output_tmp.toString());
            output_tmp.delete(0,output_tmp.length());
        } else {
            return false;
        }

        //读取第8条记录
        if (exchange(isoDep,"00B208C400",output_tmp))  {
            mHashReturnData.put("Record8",output_tmp.toString());
            output_tmp.delete(0,output_tmp.length());
        } else {
            return false;
        }

        //读取第9条记录
        if (exchange(isoDep,"00B209C400",output_tmp))  {
            mHashReturnData.put("Record9",output_tmp.toString());
            output_tmp.delete(0,output_tmp.length());
        } else {
            return false;
        }

        //读取第10条记录
        if (exchange(isoDep,"00B20AC400",output_tmp))  {
            mHashReturnData.put("Record10",output_tmp.toString());
            output_tmp.delete(0,output_tmp.length());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Builds the initialize-load command from the order map, sends it after reselecting the
     * application, and splits the reply into named fields. It writes nothing to mHashReturnData
     * when the card number is too short, an exchange fails or the reply has fewer than 32 hex
     * characters.
     */
    public boolean initLoad(HashMap<String,String> mHashOrderData,IsoDep isoDep,HashMap<String,String> mHashReturnData){
        String command="";
        StringBuffer output   =  new StringBuffer();

        String cardNo = mHashOrderData.get("CardNo");
        if (cardNo == null || cardNo.length() < 19) {
            return false;
        }

        //选择卡内应用
        if (exchange(isoDep,"00A4040008A000000632010105",output))  {
            output.delete(0,output.length());
        } else {
            return false;
        }

        // Pads the amount to eight hex digits: for "100", the hex form is "64", iHex is 2 and
        // ReserveVal is "000000". A non-numeric Money value throws NumberFormatException here.
        int iHex = Integer.toHexString(Integer.parseInt(mHashOrderData.get("Money"))).length();
        String ReserveVal = "00000000".substring(0,8 - iHex);

        // The command is the fixed header, a one-byte type, the eight-digit amount, the
        // twelve-digit terminal id and a trailing byte; with the values from onNewIntent that is
        // 10 + 2 + 8 + 12 + 2 = 34 hex characters.
        command = "805000020B";
        command = command + "01";  //Init TradeType
        command = command + ReserveVal;
        command = command  +Integer.toHexString(Integer.parseInt(mHashOrderData.get("Money")));
        command = command +mHashOrderData.get("Terminal");
        command = command + "10";

        if (exchange(isoDep,command,output))  {
        } else {
            return false;
        }
        // The first 32 hex characters hold the fields split out below, at offsets 0-8, 8-12,
        // 12-14, 14-16, 16-24 and 24-32.
        if (output.length() < 32) {
            return false;
        }
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        mHashReturnData.put("Command",command);
        mHashReturnData.put("Result",output.toString());
        mHashReturnData.put("OldBalance",output.substring(0,8).toString());
        mHashReturnData.put("TradeMoney",mHashOrderData.get("Money"));
        mHashReturnData.put("TradeCounter",output.substring(8,12).toString());
        mHashReturnData.put("KeyVersion",output.substring(12,14).toString());
        mHashReturnData.put("Alg",output.substring(14,16).toString());
        mHashReturnData.put("Random",output.substring(16,24).toString());
        mHashReturnData.put("MAC1",output.substring(24,32).toString());
        mHashReturnData.put("TradeType","02");
        mHashReturnData.put("Terminal",mHashOrderData.get("Terminal"));
        mHashReturnData.put("RandomCal",mHashReturnData.get("Random") + mHashReturnData.get("TradeCounter") + "8000");
        // The device's current local time as 14 digits, which finishLoad later sends inside its
        // command.
        mHashReturnData.put("TradeTime",sdf.format(d));
        // Characters 3 to 18 of the card number, 16 in all; the length check above keeps the
        // substring in range.
        mHashReturnData.put("TradeCardNo",mHashOrderData.get("CardNo").substring(3,19));
        return true;
    }

    /**
     * Sends the finish-load command built from TradeTime and MAC2. On failure, Command and Result
     * are still written so the caller can show what was sent and received.
     */
    public boolean finishLoad(HashMap<String,String> mHashOrderData,IsoDep isoDep,HashMap<String,String> mHashReturnData) {
        String command="";
        StringBuffer output   =  new StringBuffer();

        // With a 14-digit TradeTime and 8-digit MAC2, the command is 10 + 14 + 8 + 2 = 34 hex
        // characters.
        command = "805200000B";
        command = command + mHashOrderData.get("TradeTime");
        command = command + mHashOrderData.get("MAC2");
        command = command + "04";
        // Success needs at least 8 hex characters after the status word is removed; the whole
        // remainder is stored as TAC.
        if (exchange(isoDep,command,output) && output.length() >= 8)  {
        } else {
            mHashReturnData.put("Command",command);
            mHashReturnData.put("Result",output.toString());
            return false;
        }

        mHashReturnData.put("TAC",output.toString());
        mHashReturnData.put("Command",command);
        mHashReturnData.put("Result",output.toString());
        mHashReturnData.put("TradeTime",mHashOrderData.get("TradeTime"));
        mHashReturnData.put("MAC2",mHashOrderData.get("MAC2"));
        return true;
    }

    //把字节数组转换成16进制字符串
    private String toHexString(byte[] bytesData) {
        // Returns null for a null or empty array, which string concatenation in onNewIntent prints
        // as "null". Each byte becomes two lowercase digits, e.g. 0xFF gives "ff"; the "0x" prefix
        // is then cut off and the result upper-cased.
        StringBuilder stringBuilder = new StringBuilder("0x");
        if (bytesData == null || bytesData.length <= 0) {
            return null;
        }
        char[] buffer = new char[2];
        for (int i = 0; i < bytesData.length; i++) {
            // Using >>> on the sign-extended byte still gives the right digit because the mask
            // keeps only the low four bits of the shifted value.
            buffer[0] = Character.forDigit((bytesData[i] >>> 4) & 0x0F, 16);
            buffer[1] = Character.forDigit(bytesData[i] & 0x0F, 16);
            System.out.println(buffer);
            stringBuilder.append(buffer);
        }
        return stringBuilder.toString().substring(2, stringBuilder.toString().length()).toUpperCase();
    }

    //把16进制字符串转换成字节数组
    public static byte[] hexToBytes(String hexString) {
        // Reads two characters per byte, so an odd trailing character is ignored; for example,
        // "0A" gives 0 << 4 | 10 = 10.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        char[] achar = hexString.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (hexCharToByte(achar[pos]) << 4 | hexCharToByte(achar[pos + 1]));
        }
        return result;
    }

    /**
     * A digit's value is its position in the uppercase digit string; any other character,
     * lowercase letters included, yields -1.
     */
    private static byte hexCharToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
