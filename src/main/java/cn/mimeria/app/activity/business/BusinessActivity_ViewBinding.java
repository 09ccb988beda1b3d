/*
 * Binds BusinessActivity's filter bar and its four filter labels to their ids, after the parent
 * RecyclerViewActivity binding has run on the same root view. unbind clears this class's fields
 * first, then calls the parent unbind. Calling it a second time throws IllegalStateException.
 */
package cn.mimeria.app.activity.business;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.mimeria.app.R;
import cn.mimeria.app.base.RecyclerViewActivity_ViewBinding;

public class BusinessActivity_ViewBinding extends RecyclerViewActivity_ViewBinding {
  private BusinessActivity target;

  public BusinessActivity_ViewBinding(BusinessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BusinessActivity_ViewBinding(BusinessActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each view is required, so a layout missing one of these ids fails here rather than later
    // through a null field.
    target.mLlFilterBar = Utils.findRequiredViewAsType(source, R.id.ll_filter_bar, "field 'mLlFilterBar'", LinearLayout.class);
    target.mTvGettime = Utils.findRequiredViewAsType(source, R.id.tv_gettime, "field 'mTvGettime'", TextView.class);
    target.mTvCallStatus = Utils.findRequiredViewAsType(source, R.id.tv_call_status, "field 'mTvCallStatus'", TextView.class);
    target.mTvFrom = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'mTvFrom'", TextView.class);
    target.mTvGotContacts = Utils.findRequiredViewAsType(source, R.id.tv_got_contacts, "field 'mTvGotContacts'", TextView.class);
  }

  @Override
  public void unbind() {
    BusinessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlFilterBar = null;
    target.mTvGettime = null;
    target.mTvCallStatus = null;
    target.mTvFrom = null;
    target.mTvGotContacts = null;

    // The parent unbind runs last and clears the fields it bound.
    super.unbind();
  }
}
