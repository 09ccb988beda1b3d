package cn.mimeria.app.interfaces;

import cn.mimeria.app.models.ClientCateModel;

import java.util.List;

/**
 * Receives the loaded category list on success only. No failure callback exists.
 */
public interface IClientTagHelperCallback {
    void onSuccess(List<ClientCateModel> items);
}
