/*
 * Stand-ins for two native libraries that are not on this machine: libnccr (the crash reporter's
 * Breakpad part, BreakpadManager's native methods) and libncgm (NCGuard's engine, NmClient's
 * native methods). Robolectric shadows, listed in src/test/resources/robolectric.properties; they
 * let the Java code run and call nothing back.
 */
package com.sybenex.host;

import android.app.Activity;
import android.content.Context;

import com.sybenex.crashreport.BreakpadManager;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class NativeLibraryShadows {

    /** libnccr: Breakpad writes a minidump into the dump folder when the game crashes natively. */
    @Implements(BreakpadManager.class)
    public static class ShadowBreakpadManager {
        private static String dumpFolder;

        /** 1 when the apk packer's module (the second path) is there, 2 when it is not. */
        @Implementation
        protected static int InitBreakPad(String filepath, String serverUrl) {
            dumpFolder = filepath;
            return serverUrl != null && new File(serverUrl).isFile() ? 1 : 2;
        }

        /** The native crash: a minidump with an empty stream directory, while Breakpad runs. */
        @Implementation
        protected static void CrashNullReference() {
            if (dumpFolder == null) {
                return;
            }
            ByteBuffer header = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
            header.putInt(0x504d444d).putInt(0xa793).putInt(0).putInt(32).putInt(0).putInt((int) (System.currentTimeMillis() / 1000));
            try (FileOutputStream out = new FileOutputStream(new File(dumpFolder, UUID.randomUUID() + ".dmp"))) {
                out.write(header.array());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected static void SetAndroidRealDeviceMode(boolean bRealMode) {
        }

        @Implementation
        protected static boolean Terminate() {
            dumpFolder = null;
            return true;
        }
    }

    /** libncgm: it detects nothing; asked for the VM type (key 65538), it answers a real device. */
    @Implements(className = "com.sybenex.ncgm.NmClient")
    public static class ShadowNmClient {
        private static final int VM_TYPE = 65538;

        @Implementation
        protected static boolean SetInstance(@ClassName("com.sybenex.ncgm.NmClient") Object instance) {
            return true;
        }

        @Implementation
        protected static boolean SetContext(Context context) {
            return true;
        }

        @Implementation
        protected static boolean SetJavaPolicyItem(@ClassName("com.sybenex.ncgm.NmJavaPolicyItem") Object item,
                @ClassName("com.sybenex.ncgm.NmJavaPolicyItem$MacroSpec") Object itemMacro,
                @ClassName("com.sybenex.ncgm.NmJavaPolicyItem$MacroSpec$pattern_condition") Object itemCond) {
            return true;
        }

        @Implementation
        protected static boolean Initialize(String policypath) {
            return true;
        }

        @Implementation
        protected static boolean OnCreate(Activity act) {
            return true;
        }

        @Implementation
        protected static boolean OnStart(Activity act) {
            return true;
        }

        @Implementation
        protected static boolean OnResume(Activity act) {
            return true;
        }

        @Implementation
        protected static boolean OnPause(Activity act) {
            return true;
        }

        @Implementation
        protected static boolean OnStop(Activity act) {
            return true;
        }

        @Implementation
        protected static boolean OnDestroy(Activity act) {
            return true;
        }

        @Implementation
        protected static long GetLongData(int nIndex) {
            return nIndex == VM_TYPE ? 1 : 0;
        }

        @Implementation
        protected static String GetStringData(int nIndex) {
            return nIndex == VM_TYPE ? "real" : null;
        }

        @Implementation
        protected static boolean OnEvent(String eventid, String eventbundle) {
            return true;
        }

        @Implementation
        protected static boolean NotifyEvent(int event_code) {
            return true;
        }
    }
}
