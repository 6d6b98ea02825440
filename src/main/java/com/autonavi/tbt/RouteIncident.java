/*
 * Holds one route incident with its map position in portrait layout, and builds a detour message
 * from its title.
 */
package com.autonavi.tbt;

import android.text.TextUtils;

public class RouteIncident {
    /**
     * 事件类型
     */
    public int type;
    /**
     * 事件描述
     */
    public String desc;
    /**
     * 优先级
     */
    public int priority;

    /**
     * 事件标题
     */
    public String title = null;
    /**
     * 地图竖屏下事件点X坐标
     */
    public float x;
    /**
     * 地图竖屏下事件点Y坐标
     */
    public float y;

    /**
     * Returns null for a null or empty title; otherwise drops one trailing period or comma (ASCII
     * or full-width) and appends ",已为您绕行。", e.g. "前方施工。" becomes "前方施工,已为您绕行。".
     */
    public String getIncidentDesc() {
        String strDesc = null;
        if (TextUtils.isEmpty(title))
            return null;
        if (!(title.endsWith(".") || title.endsWith("。") || title.endsWith(",") || title.endsWith("，"))) {
            strDesc = title + ",已为您绕行。";
        } else {
            strDesc = title.substring(0, title.length() - 1) + ",已为您绕行。";
        }
        return strDesc;
    }
}
