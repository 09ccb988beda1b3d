// Stand-in for the jd-address picker's DataBean (not served): the choices of each level.
package com.smarttop.addr.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataBean {
    final List<List<ItemBean>> levels = new ArrayList<>(Arrays.asList(new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));

    public void setLevel1(List<ItemBean> items) {
        levels.set(0, items);
    }

    /** The choices of a level (from 0) that belong to the choice made on the level above. */
    public List<ItemBean> choices(int level, ItemBean above) {
        List<ItemBean> choices = new ArrayList<>();
        for (ItemBean item : levels.get(level)) {
            if (above == null || item.p == above.i) choices.add(item);
        }
        return choices;
    }

    /**
     * The small region list (type 1: province, city, district) and trade list (type 2: trade, branch) this stand-in
     * holds in place of the library's full ones; id 0 on each level stands for all of the level above, and a city
     * without districts (东莞市) ends the choice on its level.
     */
    public static DataBean of(int type) {
        DataBean data = new DataBean();
        if (type == 1) {
            data.levels.set(0, Arrays.asList(new ItemBean(0, "不限", 0), new ItemBean(1, "广东省", 0), new ItemBean(2, "浙江省", 0)));
            data.levels.set(1, Arrays.asList(new ItemBean(0, "全省", 1), new ItemBean(101, "深圳市", 1), new ItemBean(102, "广州市", 1),
                    new ItemBean(103, "东莞市", 1), new ItemBean(0, "全省", 2), new ItemBean(201, "杭州市", 2)));
            data.levels.set(2, Arrays.asList(new ItemBean(0, "全市", 101), new ItemBean(10101, "南山区", 101), new ItemBean(10102, "福田区", 101),
                    new ItemBean(0, "全市", 102), new ItemBean(10201, "天河区", 102), new ItemBean(0, "全市", 201), new ItemBean(20101, "西湖区", 201)));
        } else {
            data.levels.set(0, Arrays.asList(new ItemBean(0, "不限", 0), new ItemBean(1, "制造业", 0), new ItemBean(2, "服务业", 0)));
            data.levels.set(1, Arrays.asList(new ItemBean(0, "全部", 1), new ItemBean(101, "机械设备", 1), new ItemBean(102, "电子电器", 1),
                    new ItemBean(0, "全部", 2), new ItemBean(201, "餐饮", 2), new ItemBean(202, "教育培训", 2)));
        }
        return data;
    }
}
