/*
 * Polls crashReporter.FindVMNameString with growing gaps until it returns a non-empty name, which
 * is then stored through SetVMName.
 */
package com.sybenex.crashreport.Utility;

import com.sybenex.crashreport.NCCrashReporter;

public class NCGMVMTypeReader implements Runnable
{
    //5sec
    private long timeLimit = 5000;
    private long interval = 1000;
    /**
     * Multiplier applied to interval after each attempt.
     */
    private long incIntervalRate = 2;

    private NCCrashReporter crashReporter;

    public NCGMVMTypeReader(long timeLimit, long interval, long incIntervalRate, NCCrashReporter crashReporter)
    {
        this.timeLimit = timeLimit;
        this.interval = interval;
        this.incIntervalRate = incIntervalRate;

        this.crashReporter = crashReporter;
    }

    @Override
    public void run()
    {
        // Starting above interval makes the first attempt happen at once.
        long nowInterval = interval + 1;
        long allTime = 0;
        long startTime=0;

        // For example, with 5000, 1000 and rate 2, attempts happen at about 0 s (allTime 1000),
        // then after more than 2 s (3000), then after more than 4 s (7000), and the loop stops
        // after three attempts.
        while( allTime < timeLimit )
        {
            if( nowInterval > interval )
            {
                allTime += interval;
                // The interval field itself grows, so running the same instance again starts with
                // the longer gap.
                interval *= incIntervalRate;
                startTime = System.currentTimeMillis();

                String vmInfo = crashReporter.FindVMNameString();

                if( vmInfo != null && vmInfo.length() != 0 )
                {
                    crashReporter.SetVMName(vmInfo);
                    return;
                }
            }

            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {

                e.printStackTrace();
            }

            // Elapsed time since the last attempt, checked every 100 ms against the current gap.
            nowInterval = System.currentTimeMillis() - startTime;

        }

    }

}
