/*
 * A small observer scheme. A Dispatcher keeps a set of Listeners; on dispatch it wraps the
 * parameter in an OperateEvent whose source is the Dispatcher and passes it to each non-null
 * listener. All three classes are inner classes, so they are created through an EventPool
 * instance, as in pool.new Dispatcher().
 */
package com.beldanix.sdk.view;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 事件池
 * 
 */
public class EventPool {
    /**
     * 事件
     */
    public class OperateEvent extends EventObject {
        private Object para;
        
        public OperateEvent(Object source, Object para) {
            super(source);
            this.para = para;
        }
        
        /**
         * Accepts only a String, though the constructor and getPara work with any Object.
         */
        public void setPara(String para) {
            this.para = para;
        }
        
        public Object getPara() {
            return this.para;
        }
    }
    
    public interface Listener extends EventListener {
        public void onEvent(OperateEvent event);
    }
    
    /**
     * 监听者
     */
    public class NoOpListener implements Listener {
        @Override
        public void onEvent(OperateEvent event) {
        }
        
    }
    
    /**
     * 调度员
     */
    public class Dispatcher {
        /**
         * A HashSet, so adding the same listener twice notifies it once, and the notification
         * order is unspecified.
         */
        private Collection<Listener> listeners;
        
        public Dispatcher() {
        }
        
        public void addListener(Listener listener) {
            if (this.listeners == null) {
                listeners = new HashSet<Listener>();
            }
            this.listeners.add(listener);
        }
        
        public void dispatch(Object param) {
            // If no listener was ever added, nothing happens and no event is built.
            if (this.listeners != null) {
                OperateEvent event = new OperateEvent(this, param);
                notifyListeners(event);
            }
        }
        
        private void notifyListeners(OperateEvent event) {
            Iterator<Listener> it = this.listeners.iterator();
            while (it.hasNext()) {
                Listener listener = it.next();
                // A HashSet can hold one null entry; it is skipped here.
                if (listener != null) {
                    listener.onEvent(event);
                }
            }
        }
    }
}
