package com.talvalor.hjbm.entity;

/** 收藏、错题：与练习试题字段相同 */
public class MyCollectionEntity extends TestPatternEntity {
}
