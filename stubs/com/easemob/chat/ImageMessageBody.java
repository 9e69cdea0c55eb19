// Stand-in for the chat service SDK (com.easemob): the body of an image message (its file name).
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {

	private final String fileName;

	public ImageMessageBody(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
