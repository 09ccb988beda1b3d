// Stand-in for EasyFloat 1.x's AppFloatDefaultAnimator.
package com.lzf.easyfloat.anim;

import com.lzf.easyfloat.interfaces.OnAppFloatAnimator;

public class AppFloatDefaultAnimator implements OnAppFloatAnimator {
}
