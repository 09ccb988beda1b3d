/*
 * Shows SetmealModel items as selectable rows in a BaseQuickAdapter list. convert marks a row as
 * selected when its adapter position equals mCheckedPos, and the two getters read the id and name
 * from data at that same index.
 */
package cn.mimeria.app.adapter

import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.TextView
import cn.mimeria.app.R
import cn.mimeria.app.models.SetmealModel
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SetmealAdapter(data: MutableList<SetmealModel>?) :
    BaseQuickAdapter<SetmealModel, BaseViewHolder>(R.layout.item_list_ocr_setmeal, data) {

    private val TAG = SetmealAdapter::class.java.simpleName
    /**
     * Index of the chosen row, starting at the first row. Setting it does not redraw any rows by
     * itself, and both getters throw when data has no row at this index.
     */
    var mCheckedPos = 0

    override fun convert(baseViewHolder: BaseViewHolder, model: SetmealModel) {
        val isChecked = baseViewHolder.adapterPosition == mCheckedPos
        baseViewHolder.getView<ConstraintLayout>(R.id.cl_setmeal).run {
            isSelected = isChecked
        }
        baseViewHolder.getView<View>(R.id.iv_setmeal_checked).run {
            isSelected = isChecked
        }
        baseViewHolder.getView<TextView>(R.id.tv_old_price).run {
            // The retail price is shown struck through, e.g. a retail of 99 reads 原价：99元.
            SpanUtils.with(this)
                .append("原价：${model.retail}元")
                .setStrikethrough().create()
        }
        baseViewHolder.setText(R.id.tv_setmeal_price, "${model.price}元")
            .setText(R.id.tv_setmeal_remark, model.remark)
    }

    fun getCheckedSetmealId() = data[mCheckedPos].id

    fun getCheckedSetmealName() = data[mCheckedPos].name

}
