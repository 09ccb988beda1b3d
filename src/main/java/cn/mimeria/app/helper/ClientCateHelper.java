package cn.mimeria.app.helper;

import android.content.Context;

import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.interfaces.IClientTagHelperCallback;
import cn.mimeria.app.models.ClientCateModel;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 客户自定义分类
 */
public class ClientCateHelper {

    /**
     * @param type 0-编辑客户 1-筛选
     */
    public static void getCategory(Context context, int type, final IClientTagHelperCallback callback) {
        OkGo.<CommonResponse<List<ClientCateModel>>>get(Constants.CLIENT_GET_CATEGORY)
                .params("type", type)
                .execute(new JsonCallback<CommonResponse<List<ClientCateModel>>>(context) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ClientCateModel>>> response) {
                        super.onSuccess(response);
                        callback.onSuccess(response.body().data);
                    }
                });
    }
}
