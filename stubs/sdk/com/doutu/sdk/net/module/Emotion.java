// Stand-in for the Doutu sticker SDK data model (com.doutu.sdk.net.module): a sticker picture and its size.
package com.doutu.sdk.net.module;

public class Emotion {
	private int id;
	private String url;
	private String name;
	private Size size;

	public Emotion() {
	}

	public Emotion(int id, String url, Size size) {
		this.id = id;
		this.url = url;
		this.size = size;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Size getSize() {
		return size;
	}

	public void setSize(Size size) {
		this.size = size;
	}
}
