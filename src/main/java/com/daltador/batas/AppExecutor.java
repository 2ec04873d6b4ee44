package com.daltador.batas;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared executors: network calls run on a small pool, database work on one thread in order.
 */
public class AppExecutor {
    private static AppExecutor instance;
    private final Executor networkIO = Executors.newFixedThreadPool(3);
    private final Executor diskIO = Executors.newSingleThreadExecutor();

    public static synchronized AppExecutor getInstance() {
        if (instance == null) {
            instance = new AppExecutor();
        }
        return instance;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor diskIO() {
        return diskIO;
    }
}
