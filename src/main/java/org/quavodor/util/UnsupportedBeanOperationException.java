package org.quavodor.util;

public class UnsupportedBeanOperationException extends RuntimeException
{
    private static final long serialVersionUID = 6875602583333974512L;

    /**
     * デフォルトコンストラクタ。
     */
    public UnsupportedBeanOperationException()
    {
        super();
    }


    /**
     * コンストラクタ。
     *
     * @param message 例外メッセージ。
     */
    public UnsupportedBeanOperationException(String message)
    {
        super(message);
    }


    /**
     * コンストラクタ。
     *
     * @param cause 例外。
     */
    public UnsupportedBeanOperationException(Throwable cause)
    {
        super(cause);
    }


    /**
     * コンストラクタ。
     *
     * @param message 例外メッセージ。
     * @param cause 例外。
     */
    public UnsupportedBeanOperationException(String message,
                                             Throwable cause)
    {
        super(message, cause);
    }
}
