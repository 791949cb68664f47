/*
 * Full-screen start-up guide that loops a panning background and finishes once the enter button is
 * pressed while the agreement is accepted. onWindowFocusChanged builds three animators after the
 * views are measured and chains them 1→2→3→1, and each one swaps the background and figure images
 * as it starts. onDestroy stops the chain. onClick toggles the agreement state, opens
 * AgreementFragment in frContent, or stores GUIDE_IS_FINISH and returns RESULT_OK. Back also
 * returns RESULT_OK, but with ACTIVITY_FINISH set, which lets a caller tell the two cases apart.
 */
package com.zalneno.smw.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.ui.fragment.AgreementFragment;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

/**
 * App启动引导页
 */
public class DynamicGuideActivity extends FragmentActivity implements View.OnClickListener {


    /**
     * 引导页是否完毕
     */
    public static final String GUIDE_IS_FINISH = "guideisfinish";
    public static final String ACTIVITY_FINISH = "activityfinish";

    private HorizontalScrollView scrollView;

    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView ivNativeServiceDesc;
    private ImageView ivManBg;
    private ImageView ivMan;

    private ImageView btnEnterNow;
    private ImageView ivAgreement;
    public TextView tvAgreement, tvLink;
    public LinearLayout agreement_panel;

    /**
     * Starts true, so the enter button works without touching the agreement box; setAgreeState
     * flips it.
     */
    private boolean isAgreed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both the no-title feature and the fullscreen flag are set before setContentView, because
        // window features must be set before content is added.
        setContentView(R.layout.activity_guide_dynamic);

        initView();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The animators are built on focus because getMeasuredWidth only has a real value after
        // layout. Each one moves imageView1 from 0 to minus (image width − visible width) over
        // 5000 ms at constant speed. For example, a 2000 px image in a 1080 px scroll view slides
        // 920 px left.
        if (hasFocus) {
            if (mShiftLeft1 == null) {
                mShiftLeft1 = ObjectAnimator.ofFloat(imageView1,
                        "translationX", 0,
                        -(imageView1.getMeasuredWidth() - scrollView.getWidth()));
                mShiftLeft1.setDuration(5000);
                mShiftLeft1.setInterpolator(new LinearInterpolator());
            }
            if (mShiftLeft2 == null) {
                mShiftLeft2 = ObjectAnimator.ofFloat(
                        imageView1,
                        "translationX",
                        0,
                        -(imageView1.getMeasuredWidth() - scrollView.getWidth()));
                mShiftLeft2.setDuration(5000);
                mShiftLeft2.setInterpolator(new LinearInterpolator());
            }
            if (mShiftLeft3 == null) {
                mShiftLeft3 = ObjectAnimator.ofFloat(
                        imageView1,
                        "translationX",
                        0,
                        -(imageView1.getMeasuredWidth() - scrollView.getWidth()));
                mShiftLeft3.setDuration(5000);
                mShiftLeft3.setInterpolator(new LinearInterpolator());
            }
            // When any stage is still running, a later focus gain leaves the chain alone rather
            // than restarting it.
            if (mShiftLeft1.isRunning() || mShiftLeft2.isRunning()
                    || mShiftLeft3.isRunning()) {
                return;
            }

            mShiftLeft1.addListener(new ObjectAnimator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                    // Each stage swaps the images as it starts, so the one animated view shows a
                    // different background and figure in each stage.
                    ivManBg.setImageResource(R.drawable.ic_pink_man);
                    imageView1.setImageResource(R.drawable.ic_guide_bg_1);

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Stage 1 ending starts stage 2, stage 2 starts 3, and stage 3 starts 1 again,
                    // so the loop runs until it is cancelled.
                    mShiftLeft2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });

            mShiftLeft1.start();
            mShiftLeft2.addListener(new ObjectAnimator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                    ivManBg.setImageResource(R.drawable.ic_purple_man);
                    imageView1.setImageResource(R.drawable.ic_guide_bg_2);

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    mShiftLeft3.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            mShiftLeft3.addListener(new ObjectAnimator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                    ivManBg.setImageResource(R.drawable.ic_green_man);
                    imageView1.setImageResource(R.drawable.ic_guide_bg_3);

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    mShiftLeft1.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });

        }
    }


    @Override
    protected void onDestroy() {
        stopShift(mShiftLeft1);
        stopShift(mShiftLeft2);
        stopShift(mShiftLeft3);
        super.onDestroy();
    }

    /**
     * Listeners are removed before cancel because cancel also fires onAnimationEnd, which would
     * otherwise start the next stage of the chain.
     */
    private void stopShift(ObjectAnimator animator) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // GUIDE_IS_FINISH is not stored here, so backing out does not count as finishing the
        // guide.
        Intent i = new Intent();
        i.putExtra(ACTIVITY_FINISH, true);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Any click other than the box or the link finishes the guide when isAgreed is true and does
     * nothing otherwise. This includes tvAgreement as well as btnEnterNow.
     */
    @Override
    public void onClick(View v) {
        if (v == ivAgreement) {
            setAgreeState();
        } else if (v == tvLink) {
            toAgreement();
            return;
        } else {
            if (isAgreed) {
                PrefsUtil.put(DynamicGuideActivity.this, GUIDE_IS_FINISH, true);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

    }

    public void toAgreement() {
        // Shown in frContent and added to the back stack under its class name.
        AgreementFragment agreementFragment = new AgreementFragment(true);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.addToBackStack(agreementFragment.getClass()
                .getSimpleName());
        transaction.replace(
                ResourceHelper.getInstance(this).getViewId("frContent"),
                agreementFragment);
        transaction.commitAllowingStateLoss();

    }

    ObjectAnimator mShiftLeft1;
    ObjectAnimator mShiftLeft2;
    ObjectAnimator mShiftLeft3;

    private void initView() {

        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        ivNativeServiceDesc = (ImageView) findViewById(R.id.ivNativeServiceDesc);
        ivManBg = (ImageView) findViewById(R.id.ivManBg);
        ivMan = (ImageView) findViewById(R.id.ivMan);
        btnEnterNow = (ImageView) findViewById(R.id.btnEnterNow);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Returning true swallows every touch, so the user cannot scroll the background; only the
        // animators move it.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        btnEnterNow.setOnClickListener(this);
        agreement_panel = (LinearLayout) findViewById(R.id.agreement_panel);
        ivAgreement = (ImageView) findViewById(R.id.ivAgreement);
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        tvLink = (TextView) findViewById(R.id.tvLink);
        // The agreement panel and each of its views start invisible.
        agreement_panel.setVisibility(View.INVISIBLE);
        ivAgreement.setVisibility(View.INVISIBLE);
        tvAgreement.setVisibility(View.INVISIBLE);
        tvLink.setVisibility(View.INVISIBLE);

        ivAgreement.setOnClickListener(this);
        tvLink.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);

    }


    /**
     * Clickability and the button image follow isAgreed: btn_login when true, btn_login_disable
     * and not clickable when false.
     */
    private void setBtnRegister() {
        if (isAgreed) {
            btnEnterNow.setClickable(true);
            btnEnterNow.setBackgroundResource(ResourceHelper.getInstance(getApplicationContext()).getDrawableId("btn_login"));
        } else {
            btnEnterNow.setClickable(false);
            btnEnterNow.setBackgroundResource(ResourceHelper.getInstance(getApplicationContext()).getDrawableId("btn_login_disable"));

        }

    }


    /**
     * The icon is chosen from the state before the flip. When agreed, it shows agreement_unselect
     * and isAgreed becomes false, and then the enter button is updated to match.
     */
    private void setAgreeState() {
        if (isAgreed) {
            ivAgreement.setImageResource(ResourceHelper.getInstance(getApplicationContext()).getDrawableId("agreement_unselect"));
        } else
        {
            ivAgreement.setImageResource(ResourceHelper.getInstance(getApplicationContext()).getDrawableId("agreement_select"));
        }

        isAgreed = !isAgreed;
        setBtnRegister();

    }

}
