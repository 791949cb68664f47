/*
 * Keeps an EditText holding a two-decimal amount. After each edit, afterTextChanged removes the
 * dot, trims leading zeros, pads to three digits and puts the dot back before the last two. It
 * then writes the result back with the cursor at the end.
 */
package com.zalneno.hce.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制金额的输入框,自动添加小数点并去除首位多余的0
 * 能保证数据一直是 23.45 这样
 */
public class AmountTextWatcher implements TextWatcher{

    /**
     * Set while setText runs, so the nested afterTextChanged call that setText triggers returns at
     * once instead of reformatting again.
     */
    private boolean updating = false;//防止setText时重复进入

    private EditText editText;

    /**
     * 传入需要设置输入限制类型的输入框
     * @param editText
     */
    public AmountTextWatcher(EditText editText){
        this.editText = editText;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (updating) return;
        String money = editable.toString();
        updating = true;
        // Scanning from the end removes only the last dot and then stops.
        for(int i = money.length() - 1; i >= 0; i--){
            char temp = money.charAt(i);
            //删除文本中的'.'
            if('.' == temp){
                money = money.substring(0,i) + money.substring(i + 1);
                break;
            }
        }
        int position = -1;
        int length = money.length();
        // Zeros are skipped only while they stay left of the last three digits. Example: "0.012"
        // becomes "0012"; index 0 is a zero, so position is 0; index 1 equals length-3 and stops
        // the loop, which leaves "012" and then "0.12". Empty text pads to "000" and shows "0.00".
        for(int i = 0; i < length - 2; i++){
            char temp = money.charAt(i);
            if(temp == '0' && i != length - 3){
                position = i;
            }else{//不为0,或已经走到0的后两个位置
                break;
            }
        }
        //首位多余的0
        if(position != -1) money = money.substring(position + 1);
        //0.0x这样
        while(money.length() < 3){
            money = "0" + money;
        }
        money = money.substring(0, money.length() - 2) + "."
                + money.substring(money.length() - 2);
        editText.setText(money);
        editText.setSelection(editText.length());
        updating = false;
    }
}
