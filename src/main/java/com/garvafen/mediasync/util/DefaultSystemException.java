package com.garvafen.mediasync.util;

/**
 * @Description: Use to indicate a system error such as a network/file io
 * 
 */
public final class DefaultSystemException extends SystemException
{

    /**
     * Creates a new instance of DefaultSystemException without a message.
     */
    protected DefaultSystemException()
    {
        // Casts null so the String overload of the superclass constructor is chosen.
        super((String) null);
    }

}

// End of DefaultSystemException.java
