package cn.mimeria.app.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 资源：私有资源（线索）与企业名录中的企业
 */
public class ResourceModel implements Parcelable {
    private int id;
    private String company_name;
    private String contact;
    private String tels;
    private int is_assign;

    private int source_id;
    private String contact_mobile;
    private String contact_name;
    private String contact_company;
    private int call_status;
    private String call_time;
    private String get_time;
    private String add_time;

    public int getId() {
        return id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getContact() {
        return contact;
    }

    public String getTels() {
        return tels;
    }

    public int getIs_assign() {
        return is_assign;
    }

    public void setIs_assign(int is_assign) {
        this.is_assign = is_assign;
    }

    public int getSource_id() {
        return source_id;
    }

    public String getContact_mobile() {
        return contact_mobile;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_company() {
        return contact_company;
    }

    public int getCall_status() {
        return call_status;
    }

    public void setCall_status(int call_status) {
        this.call_status = call_status;
    }

    public String getCall_time() {
        return call_time;
    }

    public String getGet_time() {
        return get_time;
    }

    public String getAdd_time() {
        return add_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(company_name);
        dest.writeString(contact);
        dest.writeString(tels);
        dest.writeInt(is_assign);
        dest.writeInt(source_id);
        dest.writeString(contact_mobile);
        dest.writeString(contact_name);
        dest.writeString(contact_company);
        dest.writeInt(call_status);
        dest.writeString(call_time);
        dest.writeString(get_time);
        dest.writeString(add_time);
    }

    public static final Creator<ResourceModel> CREATOR = new Creator<ResourceModel>() {
        @Override
        public ResourceModel createFromParcel(Parcel in) {
            ResourceModel model = new ResourceModel();
            model.id = in.readInt();
            model.company_name = in.readString();
            model.contact = in.readString();
            model.tels = in.readString();
            model.is_assign = in.readInt();
            model.source_id = in.readInt();
            model.contact_mobile = in.readString();
            model.contact_name = in.readString();
            model.contact_company = in.readString();
            model.call_status = in.readInt();
            model.call_time = in.readString();
            model.get_time = in.readString();
            model.add_time = in.readString();
            return model;
        }

        @Override
        public ResourceModel[] newArray(int size) {
            return new ResourceModel[size];
        }
    };
}
