/*
 * Serializable pair of a signer's name and post; note that the constructor takes the name first
 * and then the post.
 */
package weldalin.common;

import java.io.Serializable;

/**
 * Подпись документа: должность и имя подписывающего.
 */
public class Sign implements Serializable {

	private static final long serialVersionUID = 1L;

	private String post;

	private String name;

	public Sign(String name, String post) {
		this.name = name;
		this.post = post;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
