/*
 * Shows a text-entry dialog whose panel sits above the soft keyboard and which closes itself when
 * the keyboard goes away. The confirm button passes trimmed, non-empty text to the
 * OnTextSendListener and dismisses; empty input shows a toast instead. A global layout listener on
 * the outer view pads the panel's bottom by the measured keyboard height. A layout change listener
 * on the panel tracks that height in keyboardHeight and dismisses once it drops to zero after
 * having been positive. dismiss hides the keyboard and resets keyboardHeight.
 */
package com.zalneno.smw.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.guiyang.R;

public class InputTextDialog extends Dialog {

    private OnTextSendListener listener;
    private RelativeLayout outsideView;
    private LinearLayout dialogView;
    private EditText inputEdit;
    private Button confirmButton;
    private Context context;
    private InputMethodManager inputMethod;

    /**
     * Holds the last keyboard height seen by the panel's layout change listener; zero means the
     * keyboard has not been seen open since the last dismiss.
     */
    private int keyboardHeight = 0;
    /**
     * Forwarded as-is to onTextSend with every message.
     */
    private boolean sendFlag = false;

    public InputTextDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.dialog_input_text);

        inputEdit = (EditText) this.findViewById(R.id.et_input_message);
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        confirmButton = (Button) this.findViewById(R.id.confrim_btn);
        inputMethod = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty and shows the toast
                // instead of sending.
                String content = inputEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // setListener must have been called first, since the listener is used here
                    // without a null check.
                    InputTextDialog.this.listener.onTextSend(content, sendFlag);
                    inputMethod.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                    inputEdit.setText("");
                    InputTextDialog.this.dismiss();
                } else {
                    Toast.makeText(InputTextDialog.this.context, "您发表的内容不能为空", Toast.LENGTH_LONG).show();
                }
                // Runs on both branches, so the field is also cleared after an empty attempt.
                inputEdit.setText(null);
            }
        });

        //设置 EditText 的监听动作
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Boolean result = false;
                // DONE and SEND only close the dialog; neither calls the listener, so text reaches
                // the listener only through the confirm button.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case KeyEvent.KEYCODE_ENTER: {
                        result = true;
                        // Unlike the confirm button, this check does not trim, so spaces alone are
                        // enough to close the dialog.
                        if (inputEdit.getText().length() > 0) {
                            InputTextDialog.this.dismiss();
                        } else {
                            Toast.makeText(InputTextDialog.this.context, "您发表的内容不能为空", Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    case EditorInfo.IME_ACTION_SEND: {
                        InputTextDialog.this.dismiss();
                        break;
                    }
                }

                // This is true only after the DONE branch; SEND and any other action return false
                // and leave default handling to the editor.
                return result;
            }
        });

        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("My test", "onKey " + event.getCharacters());
                return false;
            }
        });
        // Replaces the plain-text input type set earlier with a multiline one, matching the
        // wrapping settings that follow.
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputEdit.setGravity(Gravity.TOP);//设置输入框里面内容为顶部对齐
        inputEdit.setSingleLine(false);//设置输入框为多行
        inputEdit.setHorizontallyScrolling(false);//设置输入框不水平滚动，内容自动换行


        outsideView = (RelativeLayout) findViewById(R.id.rl_outside_view);
        dialogView = (LinearLayout) findViewById(R.id.rl_inputdlg_view);
        outsideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != R.id.rl_inputdlg_view) {
                    InputTextDialog.this.dismiss();
                }
            }
        });
        //监听outsideView可视区域高度变化
        outsideView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //获取outsideView可视区域
                Rect rect = new Rect();
                // The visible frame excludes the area covered by the keyboard, so its bottom edge
                // marks the keyboard's top.
                outsideView.getWindowVisibleDisplayFrame(rect);
                //获取屏幕高度
                int screenHeight = outsideView.getContext().getResources().getDisplayMetrics().heightPixels;
                //算出键盘高度
                int keypadHeight = screenHeight - rect.bottom;

                if (keypadHeight != 0) {
                    if (dialogView.getPaddingBottom() != keypadHeight)
                        dialogView.setPadding(0, 0, 0, keypadHeight);
                } else {
                    if (dialogView.getPaddingBottom() != 0)
                        dialogView.setPadding(0, 0, 0, 0);
                }

            }
        });
        dialogView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect r = new Rect();
                InputTextDialog.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int height = InputTextDialog.this.getWindow().getDecorView().getRootView().getHeight();
                //键盘收起时关闭对话框
                int keyboardHeight = height - r.bottom;
                // Dismissing only on a change from positive to zero keeps layouts that happen
                // before the keyboard first opens from closing the dialog.
                if (keyboardHeight <= 0 && InputTextDialog.this.keyboardHeight > 0) {
                    InputTextDialog.this.dismiss();
                }
                InputTextDialog.this.keyboardHeight = keyboardHeight;
            }
        });
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputTextDialog.this.dismiss();
            }
        });

    }

    /**
     * 设置确定按钮回调
     *
     * @param listener 回调
     */
    public void setListener(OnTextSendListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the window goes away, using the input field's window
        // token.
        inputMethod.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        super.dismiss();
        // Resetting the height means the next layout with the keyboard closed is not taken as a
        // keyboard closing.
        this.keyboardHeight = 0;
    }

    @Override
    public void show() {
        super.show();
    }


    public Button getConfirmButton() {
        return confirmButton;
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    /**
     * Receives the trimmed message and sendFlag when the confirm button sends.
     */
    public interface OnTextSendListener {
        void onTextSend(String msg, boolean sendFlag);
    }

}
