package cn.mimeria.app.models;

import java.io.Serializable;
import java.util.List;

/**
 * 工作台
 */
public class MineModel implements Serializable {
    private StaffModel staff;
    private int valid_num;
    private int total_num;
    private String sum_time;
    private String avg_time;
    private List<String> banners;
    private int is_source;
    private int show_rank;
    private int notice_unread;
    private int is_update;
    private int show_clue_mobile;
    private int show_client_mobile;
    private String consultant;

    public StaffModel getStaff() {
        return staff;
    }

    public int getValid_num() {
        return valid_num;
    }

    public int getTotal_num() {
        return total_num;
    }

    public String getSum_time() {
        return sum_time;
    }

    public String getAvg_time() {
        return avg_time;
    }

    public List<String> getBanners() {
        return banners;
    }

    public int getIs_source() {
        return is_source;
    }

    public int getShow_rank() {
        return show_rank;
    }

    public int getNotice_unread() {
        return notice_unread;
    }

    public int getIs_update() {
        return is_update;
    }

    public int getShow_clue_mobile() {
        return show_clue_mobile;
    }

    public int getShow_client_mobile() {
        return show_client_mobile;
    }

    public String getConsultant() {
        return consultant;
    }
}
