package com.sybenex.android.mop.cligate.provider;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.packet.Notification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 요청에 대한 IQ/Notification Provider 맵을 관리하기 위해 사용된다.
 */

public class ProviderManager {

    private static volatile ProviderManager mInstance;


    private Map<String, Object> mIqProviders = new ConcurrentHashMap<String, Object>();
    private Map<String, Object> mNotificationProviders = new ConcurrentHashMap<String, Object>();

    /**
     * ProviderManager를 구하는 함수.
     *
     * @return ProviderManager
     */
    public static ProviderManager getInstance() {
        if (mInstance == null) {
            synchronized (ProviderManager.class) {
                if (mInstance == null) {
                    mInstance = new ProviderManager();
                }
            }
        }
        return mInstance;
    }

    private ProviderManager() {
        initialize();
    }

    private void initialize() {

    }

    /**
     * IQ Provider를 프로바이더 맵에 추가하는 함수.
     *
     * @param request
     * @param provider
     */
    public void addIQProvider(String request, Object provider) {

        if (!(provider instanceof IQProvider) && !(provider instanceof Class && IQ.class.isAssignableFrom((Class<?>) provider))) {
            throw new IllegalArgumentException("Provider must be an IQProvider or a Class instance.");
        }
        mIqProviders.put(request, provider);
    }


    /**
     * Notification Provider를 프로바이더 맵에 추가하는 함수.
     *
     * @param request
     * @param provider
     */
    public void addNotificationProvider(String request, Object provider) {

        if (!(provider instanceof NotificationProvider) && !(provider instanceof Class && Notification.class.isAssignableFrom((Class<?>) provider))) {
            throw new IllegalArgumentException("Provider must be an NotificationProvider or a Class instance.");
        }
        mNotificationProviders.put(request, provider);
    }

    /**
     * IQ Provider를 구하는 함수.
     *
     * @param requestName
     * @return Provider 객체
     */
    public Object getIQProvider(String requestName) {
        return mIqProviders.get(requestName);
    }

    /**
     * Notification Provider를 구하는 함수.
     *
     * @param requestName
     * @return Provider 객체
     */
    public Object getNotificationProvider(String requestName) {
        return mNotificationProviders == null ? null : mNotificationProviders.get(requestName);
    }

    /**
     * IQ Provider를 삭제하는 함수.
     *
     * @param request
     */
    public void removeIQProvider(String request) {
        mIqProviders.remove(request);
    }

}
