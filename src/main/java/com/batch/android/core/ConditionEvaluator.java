package com.batch.android.core;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Evaluates conditions on the device
 */
public final class ConditionEvaluator
{
    private ConditionEvaluator()
    {
    }

    /**
     * Evaluate a condition now
     * @param condition The condition
     * @param context A context
     * @return True if the device meets the condition, false otherwise
     */
    public static boolean evaluate(Condition condition, Context context)
    {
        switch (condition.type)
        {
            case APP:
            {
                try
                {
                    context.getPackageManager().getPackageInfo(condition.name, 0);
                    return true;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    return false;
                }
            }
        }
        return false;
    }
}
