/*
 * Routes server replies and pushes to the callbacks registered for each client class. A request
 * callback is stored under a message key and removed before it runs, so it fires at most once; a
 * response with no pending callback for its key is dropped. Notifications go to every listener in
 * the class's queue. The per-class map or queue is created on first use under a lock on the outer
 * map, then changed without that lock because the inner collections are concurrent.
 */
package com.sybenex.socket;

import com.sybenex.socket.common.packet.IDeserializable;
import com.sybenex.socket.common.packet.ISerializable;
import com.sybenex.socket.utils.SLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

class WebSocketResponseHandler {

    private static final String TAG = WebSocketResponseHandler.class.getSimpleName();

    /**
     * 리스너 콜백
     */
    final private Map<Class, ConcurrentMap<String, WebSocketClient._RequestCallback>> responseHandlers = new ConcurrentHashMap<>();

    /**
     * 알림메세지 콜백
     */
    final private Map<Class, ConcurrentLinkedQueue<WebSocketClient._NotifyListener>> notifyListeners = new ConcurrentHashMap<>();

    /**
     * response is null when called from processRequestCallbackWithoutResponse; an unknown class or
     * a key with no pending callback does nothing.
     */
    private <T extends WebSocketClient> void processRequestCallbackInternal(Class<T> clientClazz, String clientKey, IDeserializable response, WebSocketError error) {
        Map<String, WebSocketClient._RequestCallback> callbacks = responseHandlers.get(clientClazz);
        if (callbacks != null) {
            // Removing before invoking means a second reply with the same key finds nothing, so
            // the callback cannot run twice.
            WebSocketClient._RequestCallback callback = callbacks.remove(clientKey);
            if (callback != null) {
                callback.onResponse(response, error);
            }
        }
    }

    public <T extends WebSocketClient> void addNotifyListener(Class<T> clientClazz, WebSocketClient._NotifyListener notifyListener) {
        ConcurrentLinkedQueue<WebSocketClient._NotifyListener> classListeners;
        // get-then-put is not atomic even on a ConcurrentHashMap; without the lock two threads
        // adding the first listener for a class could each create a queue and one listener would
        // be lost.
        synchronized (notifyListeners) {
            classListeners = notifyListeners.get(clientClazz);
            if (classListeners == null) {
                classListeners = new ConcurrentLinkedQueue<>();
                notifyListeners.put(clientClazz, classListeners);
            }
        }
        // Added outside the lock since ConcurrentLinkedQueue accepts concurrent adds; adding the
        // same listener twice stores it twice and it is notified twice.
        classListeners.add(notifyListener);
    }

    public <T extends WebSocketClient> void addRequestCallback(Class<T> clientClazz, String clientKey, WebSocketClient._RequestCallback callback) {
        ConcurrentMap<String, WebSocketClient._RequestCallback> responseMap;
        synchronized (responseHandlers) {
            responseMap = responseHandlers.get(clientClazz);
            if (responseMap == null) {
                responseMap = new ConcurrentHashMap<>();
                responseHandlers.put(clientClazz, responseMap);
            }
        }
        // A second callback under the same key replaces the first, which is then never invoked.
        responseMap.put(clientKey, callback);
    }

    @SuppressWarnings("unchecked")
    public <T extends WebSocketClient> void processNotifyListener(Class<T> clientClazz, IDeserializable notification) {
        // Iteration over a ConcurrentLinkedQueue is weakly consistent: listeners added or removed
        // during dispatch may or may not be called, and no ConcurrentModificationException is
        // thrown.
        ConcurrentLinkedQueue<WebSocketClient._NotifyListener> classListeners = notifyListeners.get(clientClazz);
        if (classListeners != null) {
            for (WebSocketClient._NotifyListener listener : classListeners) {
                listener.onNotify(notification);
            }
        }
    }

    public <T extends WebSocketClient> void processRequestCallback(Class<T> clientClazz, IDeserializable response, WebSocketError error) {
        // A null response is only logged; no pending callback is removed.
        if (response == null) {
            SLog.w(TAG, "process request callback error : IDeserializable must not be null.");
            return;
        }
        // The key comes from the response itself, so it must equal the key given to
        // addRequestCallback for the match to succeed.
        processRequestCallbackInternal(clientClazz, response.getMessageKey(), response, error);
    }

    public <T extends WebSocketClient> void processRequestCallbackWithoutResponse(Class<T> clientClazz, ISerializable request, WebSocketError error) {
        if (request == null) {
            SLog.w(TAG, "process request callback error : ISerializable must not be null.");
            return;
        }
        // Used when a request fails before any reply; the callback gets a null response and the
        // error.
        processRequestCallbackInternal(clientClazz, request.getMessageKey(), null, error);
    }

    public <T extends WebSocketClient> void removeAllNotifyListener(Class<T> clientClazz) {
        ConcurrentLinkedQueue<WebSocketClient._NotifyListener> classListeners = notifyListeners.get(clientClazz);
        if (classListeners != null) {
            // The emptied queue stays in the map, so later addNotifyListener calls reuse it.
            classListeners.clear();
            notifyListeners.put(clientClazz, classListeners);
        }
    }

    public <T extends WebSocketClient> void removeNotifyListener(Class<T> clientClazz, WebSocketClient._NotifyListener notifyListener) {
        ConcurrentLinkedQueue<WebSocketClient._NotifyListener> classListeners = notifyListeners.get(clientClazz);
        if (classListeners != null) {
            // Removes one matching occurrence; a listener added twice needs two removals.
            classListeners.remove(notifyListener);
            notifyListeners.put(clientClazz, classListeners);
        }
    }

}
