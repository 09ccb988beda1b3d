// Stand-in for EasyFloat 1.x's SidePattern.
package com.lzf.easyfloat.enums;

public enum SidePattern {
    DEFAULT, RESULT_HORIZONTAL
}
