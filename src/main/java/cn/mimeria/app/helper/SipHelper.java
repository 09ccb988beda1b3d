/*
 * Decides how a call to a client is placed by asking the server for the company's line mode and
 * answering through ISipHelperCallback.isSim or isVoip. SIP account and client details from that
 * reply are kept in SPStaticUtils preferences as JSON. updateSipInfoToSP rewrites the SIP info
 * only when it changed and then sets clear_linphone_proxy; getSipInfo and getCallClient read the
 * stored values back. The class also posts SIP debug reports, pulls the number out of a linphone
 * Address and masks phone numbers according to the show_clue_mobile and show_client_mobile
 * preferences.
 */
package cn.mimeria.app.helper;

import android.content.Context;
import android.text.TextUtils;

import cn.mimeria.app.R;
import cn.mimeria.app.callback.DialogCallback;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.interfaces.ISipHelperCallback;
import cn.mimeria.app.models.CallTypeModel;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.ToastUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.linphone.core.Address;

/**
 * SIP助手
 */
public class SipHelper {

    /**
     * Log tag for the username and re-registration messages.
     */
    private static String TAG = SipHelper.class.getSimpleName();

    /**
     * 获取企业客户的线路模式
     */
    public static void getCallType(final Context context, String mobile, final ISipHelperCallback callback) {
        // Sends the client's mobile and branches on the returned call type; this overload never
        // calls callback.onFinish.
        OkGo.<CommonResponse<CallTypeModel>>get(Constants.SIP_CALL_TYPE)
                .params("client_mobile", mobile, new boolean[0])
                .execute(new DialogCallback<CommonResponse<CallTypeModel>>(context) {
                    @Override
                    public void onSuccess(Response<CommonResponse<CallTypeModel>> response) {
                        super.onSuccess(response);
                        CallTypeModel model = response.body().data;
                        // A non-empty err_msg shows a confirm popup and returns, so neither isSim
                        // nor isVoip is called.
                        if (!TextUtils.isEmpty(model.getErr_msg())) { //弹出错误信息
                            popErrMsg(context, model.getErr_msg());
                            return;
                        }

                        //获取拨打的模式
                        SPStaticUtils.put("call_type", model.getCall_type());

                        //通话录音设置
                        SPStaticUtils.put("is_record", model.getIs_record());
                        // call_type and the recording settings are saved before the checks below,
                        // so they are stored even when a later check returns early.
                        SPStaticUtils.put("record_auto_upload", model.getRecord_auto_upload());

                        // Only types 2 and 3 take the VoIP path, after saving the client JSON and
                        // the SIP info; every other type goes toward isSim.
                        if (model.getCall_type() == 2 || model.getCall_type() == 3) {
                            //保存客户信息
                            SPStaticUtils.put("call_client", GsonUtils.toJson(model.getClient()));

                            //进行注册
                            updateSipInfoToSP(model.getSipinfo());
                            callback.isVoip();

                        } else {
                            // 无需vop
                            if (model.getCall_type() == 6) {//自动外显时,判断是否设置了X号码
                                // Type 6 needs call_transfer_x already set locally; otherwise a
                                // toast is shown and no callback fires.
                                if (TextUtils.isEmpty(SPStaticUtils.getString("call_transfer_x", ""))) {
                                    ToastUtils.showShort(context, "请先在本机畅打中设置X号码");
                                    return;
                                }
                            } else if (model.getCall_type() == 4) { //AXB时,存储推荐中间号码
                                // Type 4 needs a non-empty axb_x from the server, which is stored
                                // as call_axb_x before isSim is called.
                                if (TextUtils.isEmpty(model.getAxb_x())) {
                                    ToastUtils.showShort(context, "中间号不能为空");
                                    return;
                                }
                                SPStaticUtils.put("call_axb_x", model.getAxb_x());
                            }

                            callback.isSim();
                        }
                    }
                });
    }


    /**
     * 获取企业客户的线路模式
     */
    public static void getCallType(final Context context, final ISipHelperCallback callback) {
        // The Integer in data is unboxed to int. Types 1 and 6 take the SIM path and all others
        // VoIP, so type 4 gives isVoip here but isSim in the overload above.
        OkGo.<CommonResponse<Integer>>get(Constants.SIP_GET_MODE).execute(new JsonCallback<CommonResponse<Integer>>(context) {
            @Override
            public void onSuccess(Response<CommonResponse<Integer>> response) {
                super.onSuccess(response);
                int callType = response.body().data;
                //1、6走sim卡通话，其余走voip
                if (callType == 1 || callType == 6) {
                    callback.isSim();
                } else {
                    callback.isVoip();
                }
            }

            @Override
            public void onFinish() {
                // onFinish is forwarded from the request's own onFinish, so the caller gets it
                // after the isSim or isVoip branch.
                callback.onFinish();
            }
        });
    }


    /**
     * sip调试
     *
     * @param context   context
     * @param callnum   通话号码
     * @param reason    原因
     */
    public static void uploadDebug(final Context context, String callnum, String reason) {
        // Posts the dialed number and the error reason; the response is ignored.
        OkGo.<CommonResponse<Void>>post(Constants.SIP_DEBUG)
                .params("call_number", callnum, new boolean[0])
                .params("error_msg", reason, new boolean[0])
                .execute(new JsonCallback<CommonResponse<Void>>(context) {
                    @Override
                    public void onSuccess(Response<CommonResponse<Void>> response) {
                        super.onSuccess(response);
                        //do nothing
                    }
                });
    }


    /**
     * 获取SIP注册参数
     * @return
     */
    public static CallTypeModel.SipInfo getSipInfo() {
        // Parses the JSON that updateSipInfoToSP stored under sip_info.
        return GsonUtils.fromJson(SPStaticUtils.getString("sip_info"), CallTypeModel.SipInfo.class);
    }


    /**
     * 获取客户信息
     *
     * @return
     */
    public static CallTypeModel.Client getCallClient() {
        return GsonUtils.fromJson(SPStaticUtils.getString("call_client"), CallTypeModel.Client.class);
    }


    /**
     * 获取voip手机号
     *
     * @param address
     * @return
     */
    public static String getAddressUsername(Address address) {
        String username = address.getUsername();
        Log.i(TAG, "getAddressUsername:" + username);

        //含$时取最后一段
        if (username != null && username.contains("$")) {
            String[] linestr = username.split("\\$");
            username = linestr[linestr.length - 1];
        }
        return username;
    }


    /**
     * 加密手机号
     *
     * @param mobile
     * @param owner  0-默认；1-线索；2-客户
     * @return
     */
    public static String encryptMobile(String mobile, int owner) {
        // Owner 1 follows show_clue_mobile and owner 2 show_client_mobile; any other owner masks
        // unless both are 1. Both default to 1, which means show.
        int is_show = 1;
        if (owner == 1) {
            is_show = SPStaticUtils.getInt("show_clue_mobile", 1);
        } else if (owner == 2) {
            is_show = SPStaticUtils.getInt("show_client_mobile", 1);
        } else {
            if (SPStaticUtils.getInt("show_clue_mobile", 1) == 1 && SPStaticUtils.getInt("show_client_mobile", 1) == 1) {
                is_show = 1;
            } else {
                is_show = 0;
            }
        }

        if (is_show == 0) {
            // Numbers of three characters or fewer are returned unmasked, which also keeps
            // substring(0, 3) in range.
            if (mobile.length() <= 3) {
                return mobile;
            }

            //第4至7位用*代替
            String encmobile = mobile.substring(0, 3) + "****";
            if (mobile.length() > 7) {
                encmobile += mobile.substring(7);
            }
            return encmobile;
        }
        return mobile;
    }


    /**
     * 更新sip信息到参数中
     * 需要判断是否变化
     *
     * @param sipinfo sip信息
     */
    private static void updateSipInfoToSP(CallTypeModel.SipInfo sipinfo) {
        // Compares toString() forms. A null on either side counts as a change, which sets
        // clear_linphone_proxy and writes the new info as JSON.
        CallTypeModel.SipInfo cachedSipInfo = getSipInfo();
        if (cachedSipInfo == null || sipinfo == null || !cachedSipInfo.toString().equals(sipinfo.toString())) {
            Log.i(TAG, "retry to register");
            SPStaticUtils.put("clear_linphone_proxy", true);
            SPStaticUtils.put("sip_info", GsonUtils.toJson(sipinfo));
        }
    }


    /**
     * 显示错误信息
     *
     * @param context   context
     * @param err_msg   错误信息
     */
    private static void popErrMsg(Context context, String err_msg) {
        // The popup cannot be dismissed by an outside touch, and onBackPressed returning true
        // consumes Back. The cancel text is empty and the trailing true hides that button, so only
        // the confirm button closes it; it uses the pop_confirm layout.
        new XPopup.Builder(context).dismissOnTouchOutside(false).popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public boolean onBackPressed() {
                        return true;
                    }
                })
                .asConfirm("提示", err_msg, "", "知道了", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                }, null, true).bindLayout(R.layout.pop_confirm)
                .show();
    }

}
