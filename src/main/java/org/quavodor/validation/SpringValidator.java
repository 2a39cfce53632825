/*
 * Spring Validator that also exposes an underlying validator of type V.
 */
package org.quavodor.validation;

import org.springframework.validation.Validator;

/***
 * Springのバリデーション拡張。
 *
 * @param <V> オリジナルのバリデータのタイプ。
 */

public interface SpringValidator<V> extends Validator
{
    public V getOriginalValidator();
}
