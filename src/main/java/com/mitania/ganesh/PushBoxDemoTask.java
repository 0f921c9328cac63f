/*
 * Posted by AdManager.startPushBoxDemo so the chosen channel and type go through dispatchEvent
 * later on the handler's thread.
 */
package com.mitania.ganesh;

class PushBoxDemoTask implements Runnable {
    final AdManager manager;
    final String channel;
    final String type;

    PushBoxDemoTask(AdManager manager, String channel, String type) {
        this.manager = manager;
        this.channel = channel;
        this.type = type;
    }

    public void run() {
        manager.dispatchEvent(channel, type);
    }
}
