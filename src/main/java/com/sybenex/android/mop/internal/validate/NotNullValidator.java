/*
 * Passes any non-null value; on failure its message names the argument, as in "Argument listener
 * cannot be null."
 */
package com.sybenex.android.mop.internal.validate;

public class NotNullValidator extends AbstractValidator<Object>
{
    public NotNullValidator(String name, Object value)
    {
        super(name, value);
    }

    @Override
    public boolean isValid()
    {
        return mValue != null;
    }

    @Override
    public String getDisplayErrorMessage()
    {
        return String.format("Argument %s cannot be null.", mName);
    }
}
