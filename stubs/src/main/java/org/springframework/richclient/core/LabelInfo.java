/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.core;

/**
 * A label's text and the index of its mnemonic character.
 */
public class LabelInfo {

	private final String text;

	private final int mnemonicIndex;

	public LabelInfo(String text, int mnemonicIndex) {
		this.text = text;
		this.mnemonicIndex = mnemonicIndex;
	}

	public String getText() {
		return text;
	}

	public int getMnemonicIndex() {
		return mnemonicIndex;
	}
}
