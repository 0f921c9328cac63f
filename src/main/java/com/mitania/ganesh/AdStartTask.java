/*
 * Posted by AdManager's constructor so the default dispatch runs on the handler's thread after
 * construction.
 */
package com.mitania.ganesh;

class AdStartTask implements Runnable {
    final AdManager manager;

    AdStartTask(AdManager manager) {
        this.manager = manager;
    }

    public void run() {
        manager.dispatchDefault();
    }
}
