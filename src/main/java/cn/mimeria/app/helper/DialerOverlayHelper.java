package cn.mimeria.app.helper;

import android.view.Gravity;

import cn.mimeria.app.R;
import cn.mimeria.app.enums.EasyFloatTagEnum;
import cn.mimeria.app.event.DialerEvent;
import cn.mimeria.app.event.EventBusHelper;

import com.blankj.utilcode.util.ActivityUtils;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;

/**
 * 拨号盘浮动按钮：点击后打开拨号盘（DialerEvent）
 */
public class DialerOverlayHelper {

    public static void show() {
        EasyFloat.with(ActivityUtils.getTopActivity()).setTag(EasyFloatTagEnum.DIALER.toString())
                .setLayout(R.layout.float_dialer, view -> view.setOnClickListener(
                        v -> EventBusHelper.getInstance().postMsg(new DialerEvent())))
                .setShowPattern(ShowPattern.FOREGROUND)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setGravity(Gravity.END | Gravity.BOTTOM)
                .show();
    }

    public static void hide() {
        EasyFloat.dismissAppFloat(EasyFloatTagEnum.DIALER.toString());
    }
}
