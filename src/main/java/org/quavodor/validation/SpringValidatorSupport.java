/*
 * Adapts Spring's Validator to a subclass's typed doValidate. The subclass reports a failure by
 * passing a ValidationException to rejectValue, which records its code, arguments and message as a
 * field error. The underlying validator is set through the setter and exposed by
 * getOriginalValidator.
 */
package org.quavodor.validation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.Errors;

/***
 * Springのバリデーション支援クラス。
 * <p/>
 * <p/>
 * これはカスタムバリデーションと、Springのバリデーションの橋渡しをする。
 * 具象クラスは実装したバリデータを渡し、内部でそれに処理を移譲する。
 *
 * @param <V> オリジナルのバリデータタイプ。
 * @param <D> 扱うバリデーションの対象。
 */
public abstract class SpringValidatorSupport<V, D> implements SpringValidator<V>
{
    /*** ロガー。 */
    protected final Log logger = LogFactory.getLog(getClass());
    /*** 処理を移譲するバリデータ。 */
    private V originalValidator;


    /**
     * Accepts every class; the target's type is not checked here.
     */
    @Override
    public boolean supports(Class clazz)
    {
        //渡し先クラスで判断する。
        return true;
    }


    @Override
    public final void validate(Object target, Errors errors)
    {
        // Unchecked cast: D is erased, so a mismatched target fails only inside the subclass's
        // doValidate.
        doValidate((D) target, errors);
    }


    protected abstract void doValidate(D target, Errors errors);


    protected void rejectValue(String field, ValidationException e, Errors errors)
    {
        errors.rejectValue(field, e.getCode(), e.getArguments(), e.getMessage());
    }


    @Override
    public V getOriginalValidator()
    {
        return originalValidator;
    }


    public void setOriginalValidator(V originalValidator)
    {
        this.originalValidator = originalValidator;
    }
}
