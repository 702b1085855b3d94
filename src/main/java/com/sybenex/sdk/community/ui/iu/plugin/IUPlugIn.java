/*
 * Keeps a single process-wide plugin extension in a static field and passes URIs to it. Every
 * apply overload ends in apply(Context, IUPluginExtension). A class name is resolved with
 * Class.forName, and a class is instantiated by reflection, with a constructor chosen by which of
 * network, region and customPath are non-empty. The instance is then stored and used to initialize
 * the core, the board and the theme. canHandle and invoke forward to the stored plugin and do
 * nothing until apply has succeeded. Each successful apply replaces the previous plugin.
 */
package com.sybenex.sdk.community.ui.iu.plugin;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community._NcMobileSdkBridge;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.utils.CLog;

import java.lang.reflect.Constructor;

public class IUPlugIn {
    private static final String TAG = "IUPlugIn";

    /**
     * Null until an apply succeeds; isEnable reports exactly this.
     */
    private static IUPluginExtension plugin;

    public static boolean isEnable() {
        return plugin != null;
    }

    /**
     * A missing class is logged and not rethrown, so any earlier plugin stays in place.
     */
    public static void apply(String pluginClassName) {
        try {
            apply(Class.forName(pluginClassName));
        } catch (ClassNotFoundException e) {
            CLog.e(TAG, "ClassNotFoundException %s", pluginClassName);
        }
    }

    public static void apply(Class plugin) { apply(null, plugin); }

    public static void apply(IUPluginExtension plugin) {
        apply(null, plugin);
    }

    public static void apply(Context context, String pluginClassName) {
        apply(context, pluginClassName, null);
    }

    public static void apply(Context context, String pluginClassName, String network) {
        apply(context, pluginClassName, network, null);
    }

    public static void apply(Context context, String pluginClassName, String network, String region) {
        apply(context, pluginClassName, network, region, null);
    }

    public static void apply(Context context, String pluginClassName, String network, String region, String customPath) {
        try {
            Class pluginClass = Class.forName(pluginClassName);
            apply(context, pluginClass, network, region, customPath);

        } catch (Exception e) {
            CLog.e(TAG, "ClassNotFoundException %s", pluginClassName);
        }
    }

    public static void apply(Context context, Class plugin) {
        apply(context, plugin, null, null, null);
    }

    public static void apply(Context context, Class plugin, String network, String region, String customPath) {
        try {
            IUPluginExtension instance = null;

            // A constructor is searched only when at least one string is non-empty; otherwise the
            // public no-argument constructor is used. The first constructor in getConstructors
            // order that fits any branch wins, and that order is not specified. With only network
            // set, a three-, two- or one-String constructor may therefore be chosen, with the
            // empty values passed through.
            if (!TextUtils.isEmpty(network) || !TextUtils.isEmpty(region) || !TextUtils.isEmpty(customPath)) {
                Constructor[] constructors = plugin.getConstructors();
                for (Constructor constructor : constructors) {
                    if (constructor.getGenericParameterTypes().length > 0) {
                        if (constructor.getGenericParameterTypes().length == 3
                                && (constructor.getGenericParameterTypes()[0] == String.class
                                && constructor.getGenericParameterTypes()[1] == String.class
                                && constructor.getGenericParameterTypes()[2] == String.class)) {
                            instance = (IUPluginExtension) constructor.newInstance(network, region, customPath);
                            break;
                        } else if (TextUtils.isEmpty(customPath)
                                && constructor.getGenericParameterTypes().length == 2
                                && (constructor.getGenericParameterTypes()[0] == String.class
                                && constructor.getGenericParameterTypes()[1] == String.class)) {
                            instance = (IUPluginExtension) constructor.newInstance(network, region);
                            break;
                        } else if (TextUtils.isEmpty(region)
                                && TextUtils.isEmpty(customPath)
                                && constructor.getGenericParameterTypes().length == 1
                                && (constructor.getGenericParameterTypes()[0] == String.class)) {
                            instance = (IUPluginExtension) constructor.newInstance(network);
                            break;
                        }
                    }
                }

                // With no fitting constructor the method returns without logging, and the previous
                // plugin, if any, is kept.
                if (instance == null) {
                    return;
                }

            } else {
                // Class.newInstance needs an accessible no-argument constructor; whatever it
                // throws is caught and logged below.
                instance = (IUPluginExtension) plugin.newInstance();
            }

            apply(context, instance);

        } catch (Exception e) {
            CLog.e(TAG, e);
        }
    }

    public static void apply(Context context, IUPluginExtension plugin) {
        // The plugin is stored before the context check, so the context-free overloads install it
        // for URI routing without initializing the core or the board.
        IUPlugIn.plugin = plugin;

        if (context != null) {
            // The board starts without arguments when the mobile SDK bridge is present. Otherwise
            // it starts only when the app id, the signature and the session provider are all set,
            // and in any other case it is not initialized.
            CommunityCore.initialize(context, plugin.configPath());
            if (_NcMobileSdkBridge.hasNcMobileSdk()) {
                CommunityBoard.initialize();

            } else if (!TextUtils.isEmpty(plugin.appId())
                    && !TextUtils.isEmpty(plugin.appSignature())
                    && plugin.sessionProvider() != null) {
                CommunityBoard.initialize(plugin.sessionProvider());
            }
        }

        // The theme is initialized even when the context is null, as it is for the overloads that
        // take no context.
        if (!TextUtils.isEmpty(plugin.defaultTheme())) {
            IUTheme.initialize(context, plugin.additionalThemes(), plugin.defaultTheme());
        } else {
            IUTheme.initialize(context);
        }

        CLog.force(TAG, String.format("Running with BoardSDK plug-in [%s]", plugin.network));
    }

    public static boolean canHandle(Uri uri) {
        if (plugin != null) {
            return plugin.canHandle(uri);
        }

        return false;
    }

    public static void invoke(Uri uri) {
        if (plugin != null) {
            plugin.process(uri);
        }
    }
}
