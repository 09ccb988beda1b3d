/*
 * Generated ButterKnife binding that finds the save bar and the count text in the activity's view
 * and assigns them to its fields, after the base binding runs. unbind clears those fields before
 * calling the base unbind.
 */
package cn.mimeria.app.activity.business;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.mimeria.app.R;
import cn.mimeria.app.base.RecyclerViewActivity_ViewBinding;

public class ImportBusinessActivity_ViewBinding extends RecyclerViewActivity_ViewBinding {
  private ImportBusinessActivity target;

  public ImportBusinessActivity_ViewBinding(ImportBusinessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ImportBusinessActivity_ViewBinding(ImportBusinessActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mLlSave = Utils.findRequiredViewAsType(source, R.id.ll_save, "field 'mLlSave'", LinearLayout.class);
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_clue_count, "field 'mTvCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ImportBusinessActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlSave = null;
    target.mTvCount = null;

    super.unbind();
  }
}
