/*
 * Runs one speech recognition session for a plugin call and reports its text through the
 * CallbackContext found by callbackId. startListening makes a fresh buffer, creates and configures
 * a SpeechRecognizer, then shows a RecognizerDialog on the UI thread; each result piece is parsed
 * and appended, and the last piece sends the joined text. Init failure or a recognition error
 * sends an empty string instead, and each of these report paths calls reset, clearing both the id
 * and the buffer.
 */
package com.zalneno.smw.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.zalneno.smw.plugin.DFHPlugin;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceInput {
    /**
     * Null outside a session: created by startListening and cleared by reset.
     */
    private StringBuffer resultBuffer;
    private InitListener initListener = new InitListener() {

        @Override
        public void onInit(int errorCode) {
            // 非0表示初始化失败，返回空结果
            if (errorCode != 0) {
                CallbackContext context = DFHPlugin.getCallbackContext(callbackId);
                context.enable();
                context.success("");
                reset();
            }
        }
    };

    private RecognizerDialogListener dialogListener = new RecognizerDialogListener() {

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            appendResult(recognizerResult);
            // Only the piece flagged isLast reports, sending everything gathered so far, e.g.
            // pieces "ab" and "c" send "abc".
            if (isLast) {
                CallbackContext context = DFHPlugin.getCallbackContext(callbackId);
                context.enable();
                context.success(resultBuffer.toString());
                reset();
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            // Errors go through success with an empty string, so the caller gets no text rather
            // than an error callback.
            CallbackContext context = DFHPlugin.getCallbackContext(callbackId);
            context.enable();
            context.success("");
            reset();
        }
    };

    private String callbackId;
    private String engineType = "cloud";

    public VoiceInput() {

    }

    public VoiceInput(@NonNull String callId) {
        callbackId = callId;
    }

    public void startListening(@NonNull final Context context) {
        resultBuffer = new StringBuffer();
        // initListener is given to this recognizer and to the dialog, so an init failure from
        // either reports an empty result.
        SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        configureRecognizer(recognizer);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs inside the Runnable posted through the Activity cast above, so context must
                // be an Activity.
                RecognizerDialog dialog = new RecognizerDialog(context, initListener);
                dialog.setListener(dialogListener);
                dialog.show();
            }
        });
    }

    private void appendResult(RecognizerResult recognizerResult) {
        // SpeechResultParser turns the JSON result string into plain text before it joins the
        // buffer.
        String text = SpeechResultParser.parse(recognizerResult.getResultString());
        try {
            new JSONObject(recognizerResult.getResultString()).optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultBuffer.append(text);
    }

    public void configureRecognizer(SpeechRecognizer recognizer) {
        //清空参数
        recognizer.setParameter("params", null);
        //设置识别引擎
        recognizer.setParameter("engine_type", engineType);
        //设置返回结果格式
        recognizer.setParameter("result_type", "json");
        //设置语言
        recognizer.setParameter("language", "zh_cn");
        //设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter("vad_bos", "4000");

        //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        recognizer.setParameter("vad_eos", "1000");

        //设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter("asr_ptt", "0");

        //设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        recognizer.setParameter("audio_format", "wav");
        // Each session records to the same path under the external storage root.
        recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    private void reset() {
        callbackId = null;
        resultBuffer = null;
    }
}
