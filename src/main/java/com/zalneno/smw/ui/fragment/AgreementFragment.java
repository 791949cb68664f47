/*
 * Shows one of two agreements under a back-button title bar: registration and privacy, or
 * real-name authentication. The register flag passed to the constructor picks which. findView sets
 * the title and starts AgreementLoader. The loader reads the chosen raw resource off the main
 * thread as GB2312 text and puts the result into the content TextView.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.ui.widget.TopBarHolder;
import com.zalneno.smw.utils.ResourceHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class AgreementFragment extends BaseFragment implements View.OnClickListener{

    View root;
    boolean register; // 是否显示注册及隐私协议, 否则显示实名认证服务协议
    TopBarHolder titleView;
    TextView content;

    /**
     * Used when the framework recreates the fragment; register is not saved, so a recreated
     * instance stays false and shows the real-name agreement.
     */
    public AgreementFragment() {
    }

    public AgreementFragment(boolean register){
        this.register = register;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(ResourceHelper.getInstance(mContext).getLayout("agreement_fragment"), container, false);
        titleView = new TopBarHolder( root );
        return root;
    }

    @Override
    protected void findView() {
        titleView.setLeftBackground(ResourceHelper.getInstance(mContext).getDrawable("btn_back") );
        titleView.setTitle( AppConfig.serviceName+ ( register ? "注册及隐私协议" : "实名认证服务协议") );
        titleView.setDriverBarVisibility(View.VISIBLE);
        titleView.setRightVisible(false);

        content = (TextView) root.findViewById( ResourceHelper.getInstance(mContext).getId("tv_content"));

        // The task's result goes to content, which is assigned just above, so the task must start
        // after that lookup.
        new AgreementLoader().execute();

    }

    @Override
    protected void setListener() {
        titleView.setLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        popBack();
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    // 从raw资源读取协议内容
    class AgreementLoader extends AsyncTask<Void,Void,CharSequence> {

        /**
         * Captured when the task is constructed on the main thread, so mContext must be non-null
         * when findView starts it.
         */
        private final Context appContext = mContext.getApplicationContext();

        @Override
        protected CharSequence doInBackground(Void... params) {
            int resId = 0 ;
            if( register ){
                resId = ResourceHelper.getInstance(mContext).getRaw(AppConfig.registerAgreementKey) ;
            }else{
                resId = ResourceHelper.getInstance(mContext).getRaw(AppConfig.realnameAgreementKey) ;
            }
            // Called on the background thread, so the resources come from the application
            // context taken when the task was created.
            InputStream in = appContext.getResources().openRawResource(resId) ;
            StringBuilder textBuilder = new StringBuilder(1024);// 文本串
            try {
                // Bytes are decoded as GB2312; a file saved in another charset shows garbled text
                // rather than raising an error.
                BufferedReader bf = new BufferedReader(new InputStreamReader(in, "gb2312"));
                String line;
                while ((line = bf.readLine()) != null) {
                    // readLine drops line endings, so each line gets exactly one newline back, and
                    // non-empty text always ends with one.
                    textBuilder.append(line);
                    textBuilder.append('\n');
                }
                bf.close();
                in.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Empty text becomes null. After an IOException part-way through, the lines read
            // before it are still returned.
            return textBuilder.length()==0 ? null : textBuilder;
        }

        @Override
        protected void onPostExecute(CharSequence agreement) {
            // Runs on the main thread, so the TextView can be updated here.
            showAgreementText( agreement );
        }

        protected void showAgreementText( CharSequence agreement ){
            // Skips the update only when findView never assigned content; a TextView whose view
            // has already been destroyed still receives the text.
            if( content!= null ){
                content.setText(agreement);
            }
        }
    }


}
