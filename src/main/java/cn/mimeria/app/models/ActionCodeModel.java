package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * Permission flags grouped by module, one nested bean per module. Every type here implements
 * Serializable, because serializing this object also serializes each bean it holds. A nested bean
 * without it would make that throw NotSerializableException.
 */
public class ActionCodeModel implements Serializable {
    /**
     * staff : {"s_add":1,"s_delete":1,"s_edit":1,"s_list":1}
     * client : {"s_add":1,"s_delete":1,"s_edit":1,"s_list":1,"s_release":1}
     * source : {"s_add":1,"s_add_client":1,"s_list":1,"s_release":1}
     * chance : {"s_add":1,"s_delete":1,"s_gain":1,"s_list":1}
     * sales_order : {"s_add":1,"s_delete":1,"s_edit":1,"s_info":1,"s_list":1}
     * contract : {"s_add":1,"s_delete":1,"s_edit":1,"s_info":1,"s_list":1}
     * payback : {"s_add":1,"s_delete":1,"s_edit":1,"s_info":1,"s_list":1}
     * my_cloud : {"s_delete":1,"s_list":1,"s_upload":1}
     * share_cloud : {"s_delete":1,"s_list":1,"s_upload":1}
     */

    private StaffBean staff;
    /**
     * Field names match the keys in the sample above, underscores included. So do the getter and
     * setter names, such as getSales_order.
     */
    private ClientBean client;
    private SourceBean source;
    private ChanceBean chance;
    private SalesOrderBean sales_order;
    private ContractBean contract;
    private PaybackBean payback;
    private MyCloudBean my_cloud;
    private ShareCloudBean share_cloud;

    /**
     * Returns null when no staff object was set. The same holds for every module getter below, so
     * check for null before reading a flag.
     */
    public StaffBean getStaff() {
        return staff;
    }

    public void setStaff(StaffBean staff) {
        this.staff = staff;
    }

    public ClientBean getClient() {
        return client;
    }

    public void setClient(ClientBean client) {
        this.client = client;
    }

    public SourceBean getSource() {
        return source;
    }

    public void setSource(SourceBean source) {
        this.source = source;
    }

    public ChanceBean getChance() {
        return chance;
    }

    public void setChance(ChanceBean chance) {
        this.chance = chance;
    }

    public SalesOrderBean getSales_order() {
        return sales_order;
    }

    public void setSales_order(SalesOrderBean sales_order) {
        this.sales_order = sales_order;
    }

    public ContractBean getContract() {
        return contract;
    }

    public void setContract(ContractBean contract) {
        this.contract = contract;
    }

    public PaybackBean getPayback() {
        return payback;
    }

    public void setPayback(PaybackBean payback) {
        this.payback = payback;
    }

    public MyCloudBean getMy_cloud() {
        return my_cloud;
    }

    public void setMy_cloud(MyCloudBean my_cloud) {
        this.my_cloud = my_cloud;
    }

    public ShareCloudBean getShare_cloud() {
        return share_cloud;
    }

    public void setShare_cloud(ShareCloudBean share_cloud) {
        this.share_cloud = share_cloud;
    }

    /**
     * Staff carries add, delete, edit and list flags. Each is an int, so a flag that was never set
     * reads 0. The sample above only shows the value 1.
     */
    public static class StaffBean implements Serializable {
        /**
         * s_add : 1
         * s_delete : 1
         * s_edit : 1
         * s_list : 1
         */

        private int s_add;
        private int s_delete;
        private int s_edit;
        private int s_list;

        public int getS_list() {
            return s_list;
        }

        public void setS_list(int s_list) {
            this.s_list = s_list;
        }

        public int getS_add() {
            return s_add;
        }

        public void setS_add(int s_add) {
            this.s_add = s_add;
        }

        public int getS_edit() {
            return s_edit;
        }

        public void setS_edit(int s_edit) {
            this.s_edit = s_edit;
        }

        public int getS_delete() {
            return s_delete;
        }

        public void setS_delete(int s_delete) {
            this.s_delete = s_delete;
        }
    }

    /**
     * Client has the four staff flags plus s_release.
     */
    public static class ClientBean implements Serializable {
        /**
         * s_add : 1
         * s_delete : 1
         * s_edit : 1
         * s_list : 1
         * s_release : 1
         */

        private int s_add;
        private int s_delete;
        private int s_edit;
        private int s_list;
        private int s_release;

        public int getS_list() {
            return s_list;
        }

        public void setS_list(int s_list) {
            this.s_list = s_list;
        }

        public int getS_add() {
            return s_add;
        }

        public void setS_add(int s_add) {
            this.s_add = s_add;
        }

        public int getS_edit() {
            return s_edit;
        }

        public void setS_edit(int s_edit) {
            this.s_edit = s_edit;
        }

        public int getS_delete() {
            return s_delete;
        }

        public void setS_delete(int s_delete) {
            this.s_delete = s_delete;
        }

        public int getS_release() {
            return s_release;
        }

        public void setS_release(int s_release) {
            this.s_release = s_release;
        }
    }

    /**
     * Source has no delete or edit flag. It has s_add_client and s_release instead.
     */
    public static class SourceBean implements Serializable {
        /**
         * s_add : 1
         * s_add_client : 1
         * s_list : 1
         * s_release : 1
         */

        private int s_add;
        private int s_add_client;
        private int s_list;
        private int s_release;

        public int getS_list() {
            return s_list;
        }

        public void setS_list(int s_list) {
            this.s_list = s_list;
        }

        public int getS_add() {
            return s_add;
        }

        public void setS_add(int s_add) {
            this.s_add = s_add;
        }

        public int getS_release() {
            return s_release;
        }

        public void setS_release(int s_release) {
            this.s_release = s_release;
        }

        public int getS_add_client() {
            return s_add_client;
        }

        public void setS_add_client(int s_add_client) {
            this.s_add_client = s_add_client;
        }
    }

    /**
     * Chance has s_gain, and no edit flag.
     */
    public static class ChanceBean implements Serializable {
        /**
         * s_add : 1
         * s_delete : 1
         * s_gain : 1
         * s_list : 1
         */

        private int s_add;
        private int s_delete;
        private int s_gain;
        private int s_list;

        public int getS_list() {
            return s_list;
        }

        public void setS_list(int s_list) {
            this.s_list = s_list;
        }

        public int getS_add() {
            return s_add;
        }

        public void setS_add(int s_add) {
            this.s_add = s_add;
        }

        public int getS_delete() {
            return s_delete;
        }

        public void setS_delete(int s_delete) {
            this.s_delete = s_delete;
        }

        public int getS_gain() {
            return s_gain;
        }

        public void setS_gain(int s_gain) {
            this.s_gain = s_gain;
        }
    }

    /**
     * Sales order, contract and payback carry the same five flags, including s_info. They are
     * still separate types, so a flag added to one does not reach the others.
     */
    public static class SalesOrderBean implements Serializable {
        /**
         * s_add : 1
         * s_delete : 1
         * s_edit : 1
         * s_info : 1
         * s_list : 1
         */

        private int s_add;
        private int s_delete;
        private int s_edit;
        private int s_info;
        private int s_list;

        public int getS_list() {
            return s_list;
        }

        public void setS_list(int s_list) {
            this.s_list = s_list;
        }

        public int getS_add() {
            return s_add;
        }

        public void setS_add(int s_add) {
            this.s_add = s_add;
        }

        public int getS_edit() {
            return s_edit;
        }

        public void setS_edit(int s_edit) {
            this.s_edit = s_edit;
        }

        public int getS_delete() {
            return s_delete;
        }

        public void setS_delete(int s_delete) {
            this.s_delete = s_delete;
        }

        public int getS_info() {
            return s_info;
        }

        public void setS_info(int s_info) {
            this.s_info = s_info;
        }
    }

    /**
     * Same flag set as SalesOrderBean and PaybackBean.
     */
    public static class ContractBean implements Serializable {
        /**
         * s_add : 1
         * s_delete : 1
         * s_edit : 1
         * s_info : 1
         * s_list : 1
         */

        private int s_add;
        private int s_delete;
        private int s_edit;
        private int s_info;
        private int s_list;

        public int getS_list() {
            return s_list;
        }

        public void setS_list(int s_list) {
            this.s_list = s_list;
        }

        public int getS_info() {
            return s_info;
        }

        public void setS_info(int s_info) {
            this.s_info = s_info;
        }

        public int getS_add() {
            return s_add;
        }

        public void setS_add(int s_add) {
            this.s_add = s_add;
        }

        public int getS_edit() {
            return s_edit;
        }

        public void setS_edit(int s_edit) {
            this.s_edit = s_edit;
        }

        public int getS_delete() {
            return s_delete;
        }

        public void setS_delete(int s_delete) {
            this.s_delete = s_delete;
        }
    }

    /**
     * Same flag set as SalesOrderBean and ContractBean.
     */
    public static class PaybackBean implements Serializable {
        /**
         * s_add : 1
         * s_delete : 1
         * s_edit : 1
         * s_info : 1
         * s_list : 1
         */

        private int s_add;
        private int s_delete;
        private int s_edit;
        private int s_info;
        private int s_list;

        public int getS_list() {
            return s_list;
        }

        public void setS_list(int s_list) {
            this.s_list = s_list;
        }

        public int getS_info() {
            return s_info;
        }

        public void setS_info(int s_info) {
            this.s_info = s_info;
        }

        public int getS_add() {
            return s_add;
        }

        public void setS_add(int s_add) {
            this.s_add = s_add;
        }

        public int getS_edit() {
            return s_edit;
        }

        public void setS_edit(int s_edit) {
            this.s_edit = s_edit;
        }

        public int getS_delete() {
            return s_delete;
        }

        public void setS_delete(int s_delete) {
            this.s_delete = s_delete;
        }
    }

    /**
     * Has s_upload, and no s_add or s_edit. There are only three flags.
     */
    public static class MyCloudBean implements Serializable {
        /**
         * s_delete : 1
         * s_list : 1
         * s_upload : 1
         */

        private int s_delete;
        private int s_list;
        private int s_upload;

        public int getS_list() {
            return s_list;
        }

        public void setS_list(int s_list) {
            this.s_list = s_list;
        }

        public int getS_upload() {
            return s_upload;
        }

        public void setS_upload(int s_upload) {
            this.s_upload = s_upload;
        }

        public int getS_delete() {
            return s_delete;
        }

        public void setS_delete(int s_delete) {
            this.s_delete = s_delete;
        }
    }

    /**
     * Same three flags as MyCloudBean, but a separate type.
     */
    public static class ShareCloudBean implements Serializable {
        /**
         * s_delete : 1
         * s_list : 1
         * s_upload : 1
         */

        private int s_delete;
        private int s_list;
        private int s_upload;

        public int getS_list() {
            return s_list;
        }

        public void setS_list(int s_list) {
            this.s_list = s_list;
        }

        public int getS_upload() {
            return s_upload;
        }

        public void setS_upload(int s_upload) {
            this.s_upload = s_upload;
        }

        public int getS_delete() {
            return s_delete;
        }

        public void setS_delete(int s_delete) {
            this.s_delete = s_delete;
        }
    }
}
