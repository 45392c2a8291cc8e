package com.talvalor.hjbm.entity;

/** 学习计划视频：与教学视频字段相同 */
public class PlanDetailsVideoEntity extends VideoListEntity {
}
