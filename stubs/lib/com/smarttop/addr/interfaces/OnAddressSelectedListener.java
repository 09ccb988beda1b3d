// Stand-in for the jd-address picker's selection listener (not served): the choice of each level, null past the last.
package com.smarttop.addr.interfaces;

import com.smarttop.addr.bean.ItemBean;

public interface OnAddressSelectedListener {
    void onAddressSelected(ItemBean province, ItemBean city, ItemBean county, ItemBean street);
}
