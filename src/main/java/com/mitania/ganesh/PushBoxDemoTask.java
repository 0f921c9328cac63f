package com.mitania.ganesh;

class PushBoxDemoTask implements Runnable {
    final AdManager manager;
    final String channel;
    final String type;

    PushBoxDemoTask(AdManager manager, String s, String s1) {
        this.manager = manager;
        channel = s;
        type = s1;
    }

    public void run() {
        manager.dispatchEvent(channel, type);
    }
}
