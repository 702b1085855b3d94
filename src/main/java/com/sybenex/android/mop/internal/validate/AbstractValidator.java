/*
 * Base for named argument checks: subclasses decide validity and error text, while the stored name
 * and value feed the display and JSON logging, with a null value shown as the text null.
 */
package com.sybenex.android.mop.internal.validate;

public abstract class AbstractValidator<T>
{
    protected String mName;
    protected T      mValue;

    public AbstractValidator(String name, T value)
    {
        mName = name;
        mValue = value;
    }

    public String getName()
    {
        return mName;
    }

    public abstract boolean isValid();

    public abstract String getDisplayErrorMessage();

    public String getDisplayValue()
    {
        return mValue == null ? "null" : mValue.toString();
    }

    public Object getJsonValue()
    {
        return mValue;
    }
}
