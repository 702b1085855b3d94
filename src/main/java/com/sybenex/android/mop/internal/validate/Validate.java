/*
 * Collects argument validators and optional log text for one API call, then in isValid records the
 * call, checks SDK initialization and runs each validator in the order it was added. Callers add
 * validators and call setLog before isValid, because isValid reads both when building the debug
 * log line and the JSON log parameters. A check stops at the first problem, sends an error result
 * to the callback when one was given and returns false, so the calling API should stop there.
 */
package com.sybenex.android.mop.internal.validate;

import android.text.TextUtils;

import com.sybenex.android.mop.ApiLogManager;
import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Validate
{
    private final static String TAG = Validate.class.getSimpleName();

    private NcCallback               mCallback               = null;
    private MetaData                 mMetaData               = null;
    private String                   mFormat                 = null;
    private Object[]                 mArgs                   = null;
    /**
     * Insertion order decides which failing argument's message is reported and the order of the
     * names in the log line.
     */
    private List<AbstractValidator>  mValidatorList          = new ArrayList<>();
    /**
     * When true, isValid fails with NOT_INITIALIZED before any validator runs if NcPlatformSdk is
     * not initialized.
     */
    private boolean                  mSdkInitializationRequired;

    public Validate(MetaData metaData)
    {
        this(null, metaData, true);
    }

    public Validate(MetaData metaData, boolean initializationRequired)
    {
        this(null, metaData, initializationRequired);
    }

    public Validate(NcCallback callback, MetaData metaData)
    {
        this(callback, metaData, true);
    }

    public Validate(NcCallback callback, MetaData metaData, boolean initializationRequired)
    {
        mMetaData = metaData;
        mCallback = callback;

        // A missing metadata object is replaced with an empty MetaData, so later steps can read
        // the API class, method and domain from it.
        if (mMetaData == null)
            mMetaData = new MetaData();

        mSdkInitializationRequired = initializationRequired;
    }

    public void addValidator(AbstractValidator validator)
    {
        mValidatorList.add(validator);
    }

    public void setLog(String format, Object... args)
    {
        // With logging off, the format and arguments are never stored, so neither the log line nor
        // the JSON log parameters include them.
        if (!NcEnvironment.get().getCurrentEnableLog())
            return;

        int size = args.length;

        for (int i = 0; i < size; i++)
        {
            // Null arguments become the text null in place, in the array the caller passed, before
            // they are formatted or escaped.
            if (args[i] == null)
                args[i] = "null";
        }

        mFormat = format;
        mArgs = args;
    }

    private String getLog()
    {
        if (mMetaData == null)
            return "";

        StringBuilder sb = new StringBuilder();

        sb.append(mMetaData.getApiMethod());
        sb.append("[");

        // Parameter Add
        int size = mValidatorList.size();
        for (int i = 0; i < size; i++)
        {
            AbstractValidator validator = mValidatorList.get(i);
            sb.append(validator.getName());
            sb.append("=");
            sb.append(validator.getDisplayValue());

            if (i < size - 1)
            {
                sb.append(", ");
            }
        }

        // Format Add
        if (!TextUtils.isEmpty(mFormat))
        {
            if (size > 0)
            {
                sb.append(", ");
            }

            try
            {
                // A format that does not match its arguments throws here; the error is logged, and
                // the closing bracket is still appended.
                sb.append(String.format(mFormat, mArgs));
            } catch (Exception e)
            {
                LogUtils.e(TAG, "getLog() Exception", e);
            }
        }

        sb.append("]");

        return sb.toString();
    }

    private JSONObject getLogParams()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            for (AbstractValidator validator : mValidatorList)
            {
                jsonObject.put(validator.getName(), validator.getJsonValue());
            }

            if (!TextUtils.isEmpty(mFormat) && mArgs != null)
            {
                // Keys come from the format itself: with format id=%s, count=%d and arguments a
                // and 3, the keys are id and count, and each gets the escaped argument at the same
                // position.
                String[] tokens = mFormat.split(",");
                String key;
                String value;

                // Pairs only as many entries as there are both tokens and arguments, so extra
                // format tokens or extra arguments are dropped instead of indexing past either
                // array.
                int size = tokens.length < mArgs.length ? tokens.length : mArgs.length;

                for (int i = 0; i < size; i++)
                {
                    key = tokens[i].split("=")[0].trim();
                    value = Utils.getJsonEscapedString(mArgs[i]);

                    if (key != null && value != null)
                    {
                        jsonObject.put(key, value);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            LogUtils.e(mMetaData.getApiClass(), "JSONException", e);
        }

        return jsonObject;
    }

    public boolean isValid()
    {
        // API Log Validate
        if (ApiLogManager.get().isActive(mMetaData))
        {
            // The API log starts before the initialization and argument checks, so calls that then
            // fail are still recorded with their parameters.
            ApiLogManager.get().start(getLogParams(), mMetaData);
        }

        // API Logging
        if (NcEnvironment.get().getCurrentEnableLog())
        {
            if (mMetaData != null)
            {
                LogUtils.d(mMetaData.getApiClass(), getLog());
            } else
            {
                LogUtils.d("ApiCalled", getLog());
            }
        }

        if (mSdkInitializationRequired)
        {
            if(!NcPlatformSdk.isInitialized())
            {
                if (mMetaData != null)
                {
                    LogUtils.w(mMetaData.getApiClass(), String.format("%s Error : %s", mMetaData.getApiMethod(), "The SDK has not been initialized, make sure to call NcPlatformSdk.initialize() first."));
                }

                if (mCallback != null)
                {
                    // The error domain comes from the metadata; the NcPlatformSdk_Initialize
                    // domain is used only when no metadata exists.
                    mCallback.onCompleted(NcResultBuilder.buildError(mMetaData != null ? mMetaData.getApiDomain() : NcDomain.NcPlatformSdk_Initialize.getCode(), NcError.Error.NOT_INITIALIZED, "The SDK has not been initialized, make sure to call NcPlatformSdk.initialize() first."));
                }

                return false;
            }
        }

        String errorMessage = null;
        boolean isValidated = true;

        // Stops at the first validator that fails, so only that argument's message is reported
        // even when several are invalid.
        for (AbstractValidator validator : mValidatorList)
        {
            if (!validator.isValid())
            {
                errorMessage = validator.getDisplayErrorMessage();
                isValidated = false;
                break;
            }
        }

        // 잘못된 파라미터일 경우
        if (!isValidated)
        {
            if (mMetaData != null)
            {
                LogUtils.w(mMetaData.getApiClass(), String.format("%s Error : %s",mMetaData.getApiMethod(), errorMessage));
            }

            if(mCallback != null)
            {
                mCallback.onCompleted(NcResultBuilder.buildError(mMetaData != null ? mMetaData.getApiDomain() : NcDomain.NcPlatformSdk_Initialize.getCode(), NcError.Error.INVALID_PARAMETER, errorMessage));
            }
        }

        // Without a callback, the caller learns of a failure only from this return value.
        return isValidated;
    }
}
