package com.mitania.ganesh;

/**
 * Receives the first message-check alarm; it starts the service the same way as the repeating one.
 */
public class MessagesReceiver1373234514 extends MessageReceiver1373234514 {
}
