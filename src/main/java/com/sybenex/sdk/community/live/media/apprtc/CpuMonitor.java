package com.sybenex.sdk.community.live.media.apprtc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device's CPU load while a media room runs, read from the kernel: the share of CPU time that
 * was busy (from /proc/stat) and how fast the cores run against their top speed (cpufreq; a core
 * without frequency scaling runs at its one speed). A reading is taken when the current load is
 * asked for; it covers the time since the reading before, and the averages cover all readings.
 */
public class CpuMonitor {
    private static final String PROC_STAT = "/proc/stat";
    private static final String CPU_DIR = "/sys/devices/system/cpu/";

    private long lastBusy;
    private long lastTotal;
    private int current;
    private long usageSum;
    private double frequencySum;
    private int readings;

    /** Whether the kernel's CPU times can be read here. */
    public static boolean isSupported() {
        return new File(PROC_STAT).canRead();
    }

    /** The first reading is taken now; the context is the game's. */
    public CpuMonitor(Context context) {
        long[] times = times();
        lastBusy = times[0];
        lastTotal = times[1];
    }

    /** The busy and total jiffies of all CPUs (the first line of /proc/stat). */
    private static long[] times() {
        try (BufferedReader reader = new BufferedReader(new FileReader(PROC_STAT))) {
            String[] fields = reader.readLine().trim().split("\\s+");
            long total = 0;
            long idle = 0;
            for (int i = 1; i < fields.length && i <= 8; i++) {
                long value = Long.parseLong(fields[i]);
                total += value;
                if (i == 4 || i == 5) {
                    idle += value;
                }
            }
            return new long[]{total - idle, total};
        } catch (IOException | RuntimeException e) {
            return new long[]{0, 0};
        }
    }

    private static long readLong(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return Long.parseLong(reader.readLine().trim());
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** The cores' speed against their top speed, 0 to 1, over the cores present. */
    private static double frequencyScale() {
        File[] cpus = new File(CPU_DIR).listFiles();
        double sum = 0;
        int cores = 0;
        if (cpus != null) {
            for (File cpu : cpus) {
                if (!cpu.getName().matches("cpu\\d+")) {
                    continue;
                }
                long now = readLong(new File(cpu, "cpufreq/scaling_cur_freq"));
                long max = readLong(new File(cpu, "cpufreq/cpuinfo_max_freq"));
                sum += now > 0 && max > 0 ? Math.min(1.0, (double) now / max) : 1.0;
                cores++;
            }
        }
        return cores == 0 ? 1.0 : sum / cores;
    }

    private synchronized void read() {
        long[] times = times();
        long busy = times[0] - lastBusy;
        long total = times[1] - lastTotal;
        lastBusy = times[0];
        lastTotal = times[1];
        current = total > 0 ? (int) Math.round(100.0 * busy / total) : 0;
        usageSum += current;
        frequencySum += frequencyScale();
        readings++;
    }

    /** The busy share of CPU time since the last reading, in percent (takes a reading). */
    public synchronized int getCpuUsageCurrent() {
        read();
        return current;
    }

    /** The busy share averaged over the readings, in percent. */
    public synchronized int getCpuUsageAverage() {
        return readings == 0 ? 0 : (int) Math.round((double) usageSum / readings);
    }

    /** The cores' speed against their top speed averaged over the readings, in percent. */
    public synchronized int getFrequencyScaleAverage() {
        return readings == 0 ? 0 : (int) Math.round(100 * frequencySum / readings);
    }
}
