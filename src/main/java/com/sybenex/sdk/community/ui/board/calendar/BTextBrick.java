package com.sybenex.sdk.community.ui.board.calendar;

import android.text.Html;

import com.sybenex.arc.brick.TextBrick;
import com.sybenex.sdk.community.ui.R;

import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public class BTextBrick extends TextBrick {
	public BTextBrick(String text) {
		super(text);
	}

	public BTextBrick(int position) {
		super(position);
	}

	/**
	 * Reverses toHtml by dropping its <br> tags and decoding entities; other markup from
	 * element.html() is kept as it is.
	 */
	public BTextBrick(Element element) {
		String html = element.html();
		html = html.replaceAll("<br>", "");
		this.text = Parser.unescapeEntities(html, false);
	}

	@Override
	protected int layout() {
		return R.layout.board_calendar_schedules_editor_text;
	}

	@Override
	public String toHtml() {
		// Escaping runs first, so the inserted <br> tags stay as markup.
		return String.format("<div data-contents-type=\"text\">%s</div>", Html.escapeHtml(text).replaceAll("(\\n|&#10;)", "<br>"));
	}
}
