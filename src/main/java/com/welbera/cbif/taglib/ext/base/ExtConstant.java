/*
 * Shared constants: page-attribute keys under which tags gather pieces such as the input and grid
 * validity expressions, plus a mutable static Listener flag.
 */
package com.welbera.cbif.taglib.ext.base;

public class ExtConstant {
    public static boolean Listener = false;

    public static final String HTMLEDITOR = "ext_htmleditor";
    public static final String JAVASCRIPT = "ext_javascript";
    public static final String SPLITBUTTONMENU = "ext_splitbuttonmenu";
    public static final String STYLECSS = "ext_imagecombobox";
    public static final String IVALID = "ext_input_valid";
    public static final String GVALID = "ext_grid_valid";

    public static final String COLUMN = "ext_column";
}
