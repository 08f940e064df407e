// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.route.DrivingRoutePlanOption.
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
    public enum DrivingPolicy {
        ECAR_DIS_FIRST
    }

    PlanNode from;
    PlanNode to;

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    /** The stand-in plans one straight line, so every policy gives the same route. */
    public DrivingRoutePlanOption policy(DrivingPolicy policy) {
        return this;
    }
}
