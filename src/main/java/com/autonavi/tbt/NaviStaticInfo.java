/*
 * Serializable set of driving statistics for one navigation session: elapsed and remaining time
 * and distance, average and top speed, and counts of speeding, hard acceleration or braking, slow
 * driving time and reroutes.
 */
package com.autonavi.tbt;

import java.io.Serializable;

public class NaviStaticInfo implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable across compatible class changes.
     */
    private static final long serialVersionUID = 5271638490658327947L;
    /**
     * 起始时间
     */
    public int m_nStartSecond;
    /**
     * 行驶时长
     */
    public int m_nDrivenTime;
    /**
     * 剩余时长
     */
    public int m_nEstimateTime;
    /**
     * 行驶距离
     */
    public int m_nDrivenDist;
    /**
     * 剩余距离
     */
    public int m_nEstimateDist;
    /**
     * 平均速度
     */
    public int m_nAverageSpeed;
    /**
     * 最高速度
     */
    public int m_nHighestSpeed;
    /**
     * 超速次数
     */
    public int m_nOverspeedCount;
    /**
     * 急加/减速次数
     */
    public int m_nBrakesCount;
    /**
     * 慢速行驶时长
     */
    public int m_nSlowTime;
    /**
     * 重新算路次数
     */
    public int m_nRerouteCount;
}
