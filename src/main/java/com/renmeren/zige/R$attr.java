/*
 * Resource identifiers share type byte 0x01, one per custom attribute name. Such ids are the keys
 * the framework uses to read attribute values, for example when a view collects its styled
 * attributes. Entry indices do not follow the alphabetical order of the field names, so a field's
 * position in this list says nothing about its value.
 */
package com.renmeren.zige;

public final class R$attr {
    public static final int adapterViewBackground = 0x7f010023;
    /**
     * behindOffset (0x31), behindScrollScale (0x33) and behindWidth (0x32) show the mismatch: the
     * listing order is alphabetical, the entry order is not.
     */
    public static final int behindOffset = 0x7f010031;
    public static final int behindScrollScale = 0x7f010033;
    public static final int behindWidth = 0x7f010032;
    /**
     * border_color here is an attribute id with entry 0x29, and R$color also has a border_color
     * field, 0x7f070029. The type bytes differ, so the two are not interchangeable even though
     * both the names and the entry numbers match.
     */
    public static final int border_color = 0x7f010029;
    public static final int border_width = 0x7f010028;
    public static final int clipPadding = 0x7f010007;
    public static final int com_img_size = 0x7f010003;
    public static final int com_src = 0x7f010001;
    public static final int com_text = 0x7f010002;
    public static final int com_text_color = 0x7f010005;
    public static final int com_text_size = 0x7f010004;
    public static final int corner_radius = 0x7f010027;
    public static final int fadeDegree = 0x7f010039;
    public static final int fadeEnabled = 0x7f010038;
    public static final int footerDividerLineColor = 0x7f01000d;
    public static final int footerDividerLineHeight = 0x7f01000b;
    public static final int footerIndicatorLineColor = 0x7f01000e;
    public static final int footerIndicatorLineHeight = 0x7f01000c;
    public static final int header_layout = 0x7f01002c;
    public static final int imageSize = 0x7f010016;
    public static final int internalLayout = 0x7f010020;
    public static final int internalMaxHeight = 0x7f01001d;
    public static final int internalMaxWidth = 0x7f01001f;
    public static final int internalMinHeight = 0x7f01001c;
    public static final int internalMinWidth = 0x7f01001e;
    public static final int is_collapsable = 0x7f01002d;
    public static final int itSrc = 0x7f010012;
    public static final int itText = 0x7f010013;
    public static final int maxWidth = 0x7f010017;
    public static final int mode = 0x7f01002e;
    public static final int mutate_background = 0x7f01002a;
    /**
     * numberPickerStyle holds the lowest entry, 0x0000, and tbDivider further down holds the
     * highest, 0x003e.
     */
    public static final int numberPickerStyle = 0x7f010000;
    public static final int orientation = 0x7f010022;
    public static final int oval = 0x7f01002b;
    public static final int ptrHeaderBackground = 0x7f010024;
    public static final int ptrHeaderTextColor = 0x7f010025;
    public static final int ptrMode = 0x7f010026;
    public static final int selectionDivider = 0x7f010019;
    public static final int selectionDividerHeight = 0x7f01001a;
    public static final int selectionDividersDistance = 0x7f01001b;
    public static final int selectorDrawable = 0x7f01003b;
    public static final int selectorEnabled = 0x7f01003a;
    public static final int shadowDrawable = 0x7f010036;
    public static final int shadowWidth = 0x7f010037;
    public static final int solidColor = 0x7f010018;
    public static final int tbDivider = 0x7f01003e;
    public static final int tbIndicator = 0x7f01003c;
    public static final int tbMode = 0x7f01003d;
    /**
     * textColor and textSize are separate ids from the same-named framework attributes in the
     * android namespace, whose ids do not carry the 0x7f package byte.
     */
    public static final int textColor = 0x7f010014;
    public static final int textSize = 0x7f010015;
    public static final int textSizeNormal = 0x7f010009;
    public static final int textSizeSelected = 0x7f01000a;
    public static final int tileIcon = 0x7f01000f;
    public static final int tileIndicator = 0x7f010011;
    public static final int tileText = 0x7f010010;
    public static final int titlePadding = 0x7f010006;
    public static final int titletextColor = 0x7f010008;
    public static final int touchModeAbove = 0x7f010034;
    public static final int touchModeBehind = 0x7f010035;
    public static final int viewAbove = 0x7f01002f;
    public static final int viewBehind = 0x7f010030;
    public static final int virtualButtonPressedDrawable = 0x7f010021;
}
