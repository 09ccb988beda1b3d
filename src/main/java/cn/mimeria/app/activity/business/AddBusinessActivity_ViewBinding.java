/*
 * Binds AddBusinessActivity's mLlBusiness to the ll_business view, looked up from the window's
 * decor view when only the activity is given. unbind clears the field again.
 */
package cn.mimeria.app.activity.business;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.mimeria.app.R;

public class AddBusinessActivity_ViewBinding implements Unbinder {
  private AddBusinessActivity target;

  public AddBusinessActivity_ViewBinding(AddBusinessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddBusinessActivity_ViewBinding(AddBusinessActivity target, View source) {
    this.target = target;

    target.mLlBusiness = Utils.findRequiredViewAsType(source, R.id.ll_business, "field 'mLlBusiness'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AddBusinessActivity target = this.target;
    // Dropping target before clearing makes a second unbind throw instead of touching a released
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlBusiness = null;
  }
}
