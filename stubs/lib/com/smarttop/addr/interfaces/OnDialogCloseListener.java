// Stand-in for the jd-address picker's close listener (not served).
package com.smarttop.addr.interfaces;

public interface OnDialogCloseListener {
    void dialogClose();
}
