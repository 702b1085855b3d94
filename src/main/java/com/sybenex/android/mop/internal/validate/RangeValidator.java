package com.sybenex.android.mop.internal.validate;

/**
 * Checks that a number lies within [min, max]; a bound that is not set does not limit it.
 */
public class RangeValidator extends AbstractValidator<Integer>
{
    private Integer mMin = null;
    private Integer mMax = null;

    public RangeValidator(String name, int value)
    {
        super(name, value);
    }

    public RangeValidator setMin(int min)
    {
        mMin = min;
        return this;
    }

    public RangeValidator setMax(int max)
    {
        mMax = max;
        return this;
    }

    @Override
    public boolean isValid()
    {
        return (mMin == null || mValue >= mMin) && (mMax == null || mValue <= mMax);
    }

    @Override
    public String getDisplayErrorMessage()
    {
        return String.format("Argument %s is out of range (min : %s, max : %s).", mName, mMin, mMax);
    }
}
