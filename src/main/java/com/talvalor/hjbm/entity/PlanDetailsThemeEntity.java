package com.talvalor.hjbm.entity;

/** 学习计划试题：与练习试题字段相同 */
public class PlanDetailsThemeEntity extends TestPatternEntity {
}
