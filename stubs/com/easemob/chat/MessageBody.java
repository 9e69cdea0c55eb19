// Stand-in for the chat service SDK (com.easemob): the common base of the message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
