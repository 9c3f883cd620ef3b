package com.galdalix.items;

import com.galdalix.common.log.Logger;
import com.galdalix.common.util.EqualityTester;
import com.galdalix.progress.TaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javolution.context.LocalContext;

public class ImageCache {

    public static final CacheEntry EMPTY_ENTRY = new EmptyCacheEntry();

    private boolean stopRequested;
    private int maxSize;
    private EqualityTester matcher;
    private TaskListener lifecycle;

    public ImageCache(int maxSize, EqualityTester matcher, TaskListener lifecycle) {
        this.maxSize = maxSize;
        this.matcher = matcher;
        this.lifecycle = lifecycle;
        worker = new Thread(new CacheWorker(this), "Image Cache");
        worker.start();
    }

    // Returns the cached entry, or queues the request for the worker and returns null.
    public final synchronized CacheEntry lookup(CacheRequest request) {
        CacheEntry entry = (CacheEntry)entries.get(request.getKey());
        if(entry != null) {
            return entry;
        }
        pending.put(request.getKey(), request);
        notify();
        return null;
    }

    public final synchronized void purgeMatching(Object item) {
        List keysToRemove = new ArrayList();
        Iterator iterator = entries.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry e = (Map.Entry)iterator.next();
            String key = (String)e.getKey();
            Object entry = e.getValue();
            if(matcher.matches(entry, item)) {
                keysToRemove.add(key);
            }
        }
         for(int i = 0; i < keysToRemove.size(); i++) {
            String r = (String)keysToRemove.get(i);
            CacheEntry entry = (CacheEntry)entries.remove(r);
            Logger.getInstance().log(Level.FINE, "Purging: {0}", entry);
            if(entry != null) {
                entry.dispose();
            }
        }
    }

    public final synchronized void purgeAll() {
        List keysToRemove = new ArrayList();
        Iterator iterator = entries.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry e = (Map.Entry)iterator.next();
            String key = (String)e.getKey();
            keysToRemove.add(key);
        }
         for(int i = 0; i < keysToRemove.size(); i++) {
            String r = (String)keysToRemove.get(i);
            CacheEntry entry = (CacheEntry)entries.remove(r);
            Logger.getInstance().log(Level.FINE, "Purging: {0}", entry);
            if(entry != null) {
                entry.dispose();
            }
        }
    }

    public final void stop() {
        synchronized(this) {
            stopRequested = true;
            notify();
        }
        try {
            worker.join();
        } catch(InterruptedException e) {
        }
    }

    private Map entries = new HashMap();
    private Map pending = new TreeMap();
    private Thread worker;

    // Worker loop: loads queued requests until stop() is called.
    final void processQueue() {
        lifecycle.onStart();
        try {
            while(true) {
                CacheRequest request = null;
                synchronized(this) {
                    if(stopRequested) {
                        break;
                    }
                    if(pending.size() == 0) {
                        try {
                            wait();
                        } catch(InterruptedException e) {
                        }
                        continue;
                    }
                    String key = (String)pending.keySet().iterator().next();
                    request = (CacheRequest)pending.remove(key);
                }
                if(!request.isNeeded()) {
                    continue;
                }                
                LocalContext.enter();
                try {
                    CacheEntry entry = null;
                    try {
                        synchronized(this) {
                            entry = (CacheEntry)entries.get(request.getKey());
                        }
                        if(entry == null) {
                            entry = request.load();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        entry = EMPTY_ENTRY;
                    }
                    
                    if(entry != null) {
                        int size = 0;
                        synchronized(this) {
                            entries.put(request.getKey(), entry);
                            CacheEntry e;
                            for(Iterator i = entries.values().iterator(); i.hasNext(); size += e.getSize()) {
                                e = (CacheEntry)i.next();
                            }

                        }                    
                        request.onLoaded(entry);
                    }
                } finally {
                    LocalContext.exit();
                }
            }
        } finally {
            lifecycle.onFinish();
        }
    }
}
