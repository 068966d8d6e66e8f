package com.dc.angry.gateway.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The "Data" of the region route answer.
 */
public class RegionRouteData {
    /**
     * JSON keys are capitalised, so each field maps by its JSONField name.
     */
    @JSONField(name = "RouteList")
    public List<RouteItemData> routeList;
    // 推荐区域
    @JSONField(name = "Guide")
    public String guide;
    // 默认区域
    @JSONField(name = "Region")
    public String region;
}
