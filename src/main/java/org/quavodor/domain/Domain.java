package org.quavodor.domain;

/**
 * 実行時に生成される、永続層のオブジェクト
 */
public interface Domain {
}
