// Stand-in for EasyFloat 1.x's OnAppFloatAnimator: the float shows without animation here.
package com.lzf.easyfloat.interfaces;

public interface OnAppFloatAnimator {
}
