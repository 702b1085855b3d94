package com.sybenex.arc.brick;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sybenex.arc.ARCEditorConfiguration;
import com.sybenex.arc.ARCEditorView;
import com.sybenex.arc.R;

import java.util.List;

public class TextBrick extends Brick {
    public String text;
    /**
     * Values of -1 or below mean no pending focus request. Any other value is the cursor offset to
     * set on the next bind, after which it is reset.
     */
    public int requestFocus = -1;

    public TextBrick() {

    }

    /**
     * Creates an empty block that takes focus at the given offset when it is first bound.
     */
    public TextBrick(int requestFocus) {
        this.text = "";
        this.requestFocus = requestFocus;
    }

    public TextBrick(String text) {
        this.text = text;
    }

    @Override
    public int getType() {
        return R.id.arc_brick_type_text;
    }

    @Override
    public ARCEditorView.ARCEditorViewHolder onCreateViewHolder(ARCEditorConfiguration configuration, ViewGroup parent) {
        return new ARCEditorView.ARCEditorViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout() != -1 ? layout() : R.layout.arce_editor_brick_text, parent, false)) {
            private EditText arcEditorText;
            // The brick currently bound to this recycled holder; the text watcher writes edits
            // into it.
            private TextBrick textBrick;

            @Override
            public void onInitializeView(ARCEditorConfiguration configuration, ViewGroup parent) {
                arcEditorText = itemView.findViewById(R.id.arceEditorText);
                arcEditorText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Stays null until the first bind, so text changes made before then are
                        // not stored anywhere.
                        if (textBrick != null) {
                            textBrick.text = s.toString();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }

            @Override
            public void onBindView(ARCEditorView.ARCEditorAdapter adapter, int position, List<Brick> items) {
                Brick brick = items.get(position);
                if (!(brick instanceof TextBrick)) {
                    return;
                }
                // Set before setText because setText fires the watcher. With this order the
                // watcher writes the same text back into the new brick, not into the one bound
                // before.
                textBrick = (TextBrick) brick;
                arcEditorText.setText(textBrick.text);
                if (textBrick.requestFocus > -1) {
                    arcEditorText.requestFocus();
                    // The offset must lie within the text just set. The reset below keeps later
                    // rebinds from taking focus again.
                    arcEditorText.setSelection(textBrick.requestFocus);
                    textBrick.requestFocus = -1;
                }
            }
        };
    }

    @Override
    public String toHtml() {
        // Escapes first, then turns newlines into <br>; e.g. "a<b\nc" becomes "a&lt;b<br>c".
        return String.format("<div data-contents-type=\"text\">%s</div>", TextUtils.htmlEncode(text != null ? text : "").replaceAll("\\n", "<br>"));
    }
}
