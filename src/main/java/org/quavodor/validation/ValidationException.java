/*
 * An IllegalArgumentException that also carries a message code and its arguments, both fixed in
 * the constructor, alongside the plain message passed to the superclass.
 */
package org.quavodor.validation;

/***
 * 入力値の検証に失敗した。メッセージコードとその引数を持つ。
 */
public class ValidationException extends IllegalArgumentException
{
    private static final long serialVersionUID = -3127437624453284116L;
    /*** メッセージコード。 */
    private final String code;
    /*** メッセージの引数。 */
    private final Object[] arguments;


    public ValidationException(String code, Object[] arguments, String message)
    {
        super(message);
        this.code = code;
        this.arguments = arguments;
    }


    public String getCode()
    {
        return code;
    }


    public Object[] getArguments()
    {
        // Returns the stored array itself, so a caller that changes its elements changes what
        // later readers see.
        return arguments;
    }
}
