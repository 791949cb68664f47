/*
 * Binds the views of a citizen-card binding screen to fields of a BindShiminKaFragment and routes
 * their clicks back to that fragment. The constructor looks up eighteen views by resource id under
 * the given root, casts each to its field type, stores it on the fragment and also keeps it here,
 * then attaches a debouncing click listener. Most views forward clicks only to onClick, while four
 * forward to onViewClicked and then onClick. unbind reverses all of this and may run only once per
 * instance.
 */
package com.zalneno.smw.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalneno.guiyang.R;
import com.zalneno.smw.ui.widget.CountdownButton;

/**
 * Implements Unbinder so the fragment can hold this object and call unbind when its view hierarchy
 * goes away; the fragment's bound fields must be accessible from this package, since they are
 * assigned directly.
 */
public class BindShiminKaFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it is non-null from construction until unbind, and unbind uses a
   * null value to detect a second call.
   */
  private BindShiminKaFragment target;

  /**
   * Each of these keeps its own reference to a bound view, separate from the fragment field, so
   * unbind can still detach the click listener after the fragment's fields have been nulled.
   */
  private View viewZhangjiagangBaseBackIamge;
  private View viewZhangjiagangBaseTitleTv;
  private View viewZhangjiagangTitlebar;
  private View viewBindShiminkaKahaotag;
  private View viewBindShiminkaEtv;
  private View viewBindChiukarenShiminkaKahaotag;
  private View viewBindChiukarenShiminkaEtv;
  private View viewBindTelShiminkaKahaotag;
  private View viewBindTelShiminkaEtv;
  private View viewBindHuoquYanzhengmaBtn;
  private View viewBindYanzhengmaShiminkaKahaotag;
  private View viewBindYanzhengmaShiminkaEtv;
  private View viewBindCheckbox;
  private View viewBindWotongyiTv;
  private View viewShiminxieyiTv;
  private View viewBindShiminkaXieyiRel;
  private View viewBindShiminkaWenxintishiTv;
  private View viewBindShiminkaBtn;

  /**
   * Must run on the UI thread with a source view that already holds every id used below; a missing
   * id or a view of the wrong class stops binding with an exception partway, leaving earlier
   * fields set and earlier listeners attached.
   */
  @UiThread
  public BindShiminKaFragment_ViewBinding(final BindShiminKaFragment target, View source) {
    this.target = target;

    // One scratch variable is reused for every lookup; each result is copied to its own field
    // before the next lookup overwrites it.
    View view;
    // findRequiredView throws rather than returning null when the id is absent, and the quoted
    // text names the field and handler methods so that the error points at what needed the view.
    view = Utils.findRequiredView(source, R.id.zhangjiagang_base_back_iamge, "field 'zhangjiagangBaseBackIamge', method 'onViewClicked', and method 'onClick'");
    // castView checks the view against ImageView and throws with the field description if the
    // layout declares a different class, so a layout change can break binding here.
    target.zhangjiagangBaseBackIamge = Utils.castView(view, R.id.zhangjiagang_base_back_iamge, "field 'zhangjiagangBaseBackIamge'", ImageView.class);
    // Saved here as well because unbind nulls the fragment field before it removes listeners.
    viewZhangjiagangBaseBackIamge = view;
    // The debouncing listener drops further clicks that arrive before its re-enable step has run
    // on the main thread; in Butterknife that flag is shared by all such listeners, so a fast tap
    // on a second view right after the first can be ignored too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onViewClicked runs before onClick for this view; if onViewClicked throws, onClick never
        // runs for that click, so both handlers must allow for this order.
        target.onViewClicked(v);

        target.onClick(v);
      }
    });
    // From here to the end the same find, cast, store and listen pattern repeats, and only the id,
    // target class and handler list change.
    view = Utils.findRequiredView(source, R.id.zhangjiagang_base_title_tv, "field 'zhangjiagangBaseTitleTv' and method 'onClick'");
    target.zhangjiagangBaseTitleTv = Utils.castView(view, R.id.zhangjiagang_base_title_tv, "field 'zhangjiagangBaseTitleTv'", TextView.class);
    viewZhangjiagangBaseTitleTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // A RelativeLayout container also gets a click listener, so taps that land on it rather than
    // on a child reach onClick with this view as the argument.
    view = Utils.findRequiredView(source, R.id.zhangjiagang_titlebar, "field 'zhangjiagangTitlebar' and method 'onClick'");
    target.zhangjiagangTitlebar = Utils.castView(view, R.id.zhangjiagang_titlebar, "field 'zhangjiagangTitlebar'", RelativeLayout.class);
    viewZhangjiagangTitlebar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_shiminka_kahaotag, "field 'bindShiminkaKahaotag' and method 'onClick'");
    target.bindShiminkaKahaotag = Utils.castView(view, R.id.bind_shiminka_kahaotag, "field 'bindShiminkaKahaotag'", TextView.class);
    viewBindShiminkaKahaotag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The EditText fields are wired to onClick too, so onClick receives taps on input fields and
    // has to tell them apart by the view passed in, for example by its id.
    view = Utils.findRequiredView(source, R.id.bind_shiminka_etv, "field 'bindShiminkaEtv' and method 'onClick'");
    target.bindShiminkaEtv = Utils.castView(view, R.id.bind_shiminka_etv, "field 'bindShiminkaEtv'", EditText.class);
    viewBindShiminkaEtv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_chiukaren_shiminka_kahaotag, "field 'bindChiukarenShiminkaKahaotag' and method 'onClick'");
    target.bindChiukarenShiminkaKahaotag = Utils.castView(view, R.id.bind_chiukaren_shiminka_kahaotag, "field 'bindChiukarenShiminkaKahaotag'", TextView.class);
    viewBindChiukarenShiminkaKahaotag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_chiukaren_shiminka_etv, "field 'bindChiukarenShiminkaEtv' and method 'onClick'");
    target.bindChiukarenShiminkaEtv = Utils.castView(view, R.id.bind_chiukaren_shiminka_etv, "field 'bindChiukarenShiminkaEtv'", EditText.class);
    viewBindChiukarenShiminkaEtv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_tel_shiminka_kahaotag, "field 'bindTelShiminkaKahaotag' and method 'onClick'");
    target.bindTelShiminkaKahaotag = Utils.castView(view, R.id.bind_tel_shiminka_kahaotag, "field 'bindTelShiminkaKahaotag'", TextView.class);
    viewBindTelShiminkaKahaotag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_tel_shiminka_etv, "field 'bindTelShiminkaEtv' and method 'onClick'");
    target.bindTelShiminkaEtv = Utils.castView(view, R.id.bind_tel_shiminka_etv, "field 'bindTelShiminkaEtv'", EditText.class);
    viewBindTelShiminkaEtv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The verification-code button is cast to CountdownButton, a project widget, so the layout
    // must declare that exact widget class or the cast here fails.
    view = Utils.findRequiredView(source, R.id.bind_huoqu_yanzhengma_btn, "field 'bindHuoquYanzhengmaBtn', method 'onViewClicked', and method 'onClick'");
    target.bindHuoquYanzhengmaBtn = Utils.castView(view, R.id.bind_huoqu_yanzhengma_btn, "field 'bindHuoquYanzhengmaBtn'", CountdownButton.class);
    viewBindHuoquYanzhengmaBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // As with the back image, onViewClicked runs first and onClick second on every accepted
        // click of this button.
        target.onViewClicked(v);

        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_yanzhengma_shiminka_kahaotag, "field 'bindYanzhengmaShiminkaKahaotag' and method 'onClick'");
    target.bindYanzhengmaShiminkaKahaotag = Utils.castView(view, R.id.bind_yanzhengma_shiminka_kahaotag, "field 'bindYanzhengmaShiminkaKahaotag'", TextView.class);
    viewBindYanzhengmaShiminkaKahaotag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_yanzhengma_shiminka_etv, "field 'bindYanzhengmaShiminkaEtv' and method 'onClick'");
    target.bindYanzhengmaShiminkaEtv = Utils.castView(view, R.id.bind_yanzhengma_shiminka_etv, "field 'bindYanzhengmaShiminkaEtv'", EditText.class);
    viewBindYanzhengmaShiminkaEtv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Setting a click listener on the CheckBox does not replace its own toggling; by the time
    // onClick runs the checked state has already changed.
    view = Utils.findRequiredView(source, R.id.bind_checkbox, "field 'bindCheckbox' and method 'onClick'");
    target.bindCheckbox = Utils.castView(view, R.id.bind_checkbox, "field 'bindCheckbox'", CheckBox.class);
    viewBindCheckbox = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_wotongyi_tv, "field 'bindWotongyiTv' and method 'onClick'");
    target.bindWotongyiTv = Utils.castView(view, R.id.bind_wotongyi_tv, "field 'bindWotongyiTv'", TextView.class);
    viewBindWotongyiTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The agreement text is one of the four views that invoke both handlers, in the same
    // onViewClicked-then-onClick order.
    view = Utils.findRequiredView(source, R.id.shiminxieyi_tv, "field 'shiminxieyiTv', method 'onViewClicked', and method 'onClick'");
    target.shiminxieyiTv = Utils.castView(view, R.id.shiminxieyi_tv, "field 'shiminxieyiTv'", TextView.class);
    viewShiminxieyiTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);

        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_shiminka_xieyi_rel, "field 'bindShiminkaXieyiRel' and method 'onClick'");
    target.bindShiminkaXieyiRel = Utils.castView(view, R.id.bind_shiminka_xieyi_rel, "field 'bindShiminkaXieyiRel'", RelativeLayout.class);
    viewBindShiminkaXieyiRel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_shiminka_wenxintishi_tv, "field 'bindShiminkaWenxintishiTv' and method 'onClick'");
    target.bindShiminkaWenxintishiTv = Utils.castView(view, R.id.bind_shiminka_wenxintishi_tv, "field 'bindShiminkaWenxintishiTv'", TextView.class);
    viewBindShiminkaWenxintishiTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The final submit view is a TextView, not a Button, yet it is wired the same way and calls
    // both handlers.
    view = Utils.findRequiredView(source, R.id.bind_shiminka_btn, "field 'bindShiminkaBtn', method 'onViewClicked', and method 'onClick'");
    target.bindShiminkaBtn = Utils.castView(view, R.id.bind_shiminka_btn, "field 'bindShiminkaBtn'", TextView.class);
    viewBindShiminkaBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onViewClicked sees the submit click first; any state it sets on the fragment is visible
        // to the onClick call that follows.
        target.onViewClicked(v);

        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindShiminKaFragment target = this.target;
    // A second call finds target already null and throws instead of silently succeeding, which
    // exposes double unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below, so even if a later step throws, this instance counts as
    // unbound.
    this.target = null;

    // Nulling the fragment fields lets the detached view tree be collected while the fragment
    // itself is still alive.
    target.zhangjiagangBaseBackIamge = null;
    target.zhangjiagangBaseTitleTv = null;
    target.zhangjiagangTitlebar = null;
    target.bindShiminkaKahaotag = null;
    target.bindShiminkaEtv = null;
    target.bindChiukarenShiminkaKahaotag = null;
    target.bindChiukarenShiminkaEtv = null;
    target.bindTelShiminkaKahaotag = null;
    target.bindTelShiminkaEtv = null;
    target.bindHuoquYanzhengmaBtn = null;
    target.bindYanzhengmaShiminkaKahaotag = null;
    target.bindYanzhengmaShiminkaEtv = null;
    target.bindCheckbox = null;
    target.bindWotongyiTv = null;
    target.shiminxieyiTv = null;
    target.bindShiminkaXieyiRel = null;
    target.bindShiminkaWenxintishiTv = null;
    target.bindShiminkaBtn = null;

    // Each listener captured the fragment, so removing it from the view breaks the reference from
    // views to fragment; the saved view field is then nulled so this object holds nothing either.
    viewZhangjiagangBaseBackIamge.setOnClickListener(null);
    viewZhangjiagangBaseBackIamge = null;
    viewZhangjiagangBaseTitleTv.setOnClickListener(null);
    viewZhangjiagangBaseTitleTv = null;
    viewZhangjiagangTitlebar.setOnClickListener(null);
    viewZhangjiagangTitlebar = null;
    viewBindShiminkaKahaotag.setOnClickListener(null);
    viewBindShiminkaKahaotag = null;
    viewBindShiminkaEtv.setOnClickListener(null);
    viewBindShiminkaEtv = null;
    viewBindChiukarenShiminkaKahaotag.setOnClickListener(null);
    viewBindChiukarenShiminkaKahaotag = null;
    viewBindChiukarenShiminkaEtv.setOnClickListener(null);
    viewBindChiukarenShiminkaEtv = null;
    viewBindTelShiminkaKahaotag.setOnClickListener(null);
    viewBindTelShiminkaKahaotag = null;
    viewBindTelShiminkaEtv.setOnClickListener(null);
    viewBindTelShiminkaEtv = null;
    viewBindHuoquYanzhengmaBtn.setOnClickListener(null);
    viewBindHuoquYanzhengmaBtn = null;
    viewBindYanzhengmaShiminkaKahaotag.setOnClickListener(null);
    viewBindYanzhengmaShiminkaKahaotag = null;
    viewBindYanzhengmaShiminkaEtv.setOnClickListener(null);
    viewBindYanzhengmaShiminkaEtv = null;
    viewBindCheckbox.setOnClickListener(null);
    viewBindCheckbox = null;
    viewBindWotongyiTv.setOnClickListener(null);
    viewBindWotongyiTv = null;
    viewShiminxieyiTv.setOnClickListener(null);
    viewShiminxieyiTv = null;
    viewBindShiminkaXieyiRel.setOnClickListener(null);
    viewBindShiminkaXieyiRel = null;
    viewBindShiminkaWenxintishiTv.setOnClickListener(null);
    viewBindShiminkaWenxintishiTv = null;
    viewBindShiminkaBtn.setOnClickListener(null);
    viewBindShiminkaBtn = null;
  }
}
