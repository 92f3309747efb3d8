/*
 * Mirrors typed text. The activity watches its own input field, and after every change writes the
 * input reversed into the result text. The copy button puts whatever the result shows on the
 * clipboard as plain text and confirms with a toast.
 */
package xin.sparkle.wechatlite.module.workbench.text;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import xin.sparkle.wechatlite.module.workbench.ToolViews;

/**
 * 趣味文字：输入的文字倒过来显示，可一键复制
 */
public class FunnyTextActivity extends AppCompatActivity implements TextWatcher {

    EditText inputText;
    TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputText = new EditText(this);
        inputText.setHint("输入文字");
        // The activity is its own watcher, so afterTextChanged below runs on every edit.
        inputText.addTextChangedListener(this);
        resultText = ToolViews.resultText(this);
        Button copyButton = new Button(this);
        copyButton.setText("复制");
        copyButton.setOnClickListener(v -> copyResult());
        setContentView(ToolViews.column(this, inputText, resultText, copyButton));
    }

    private void copyResult() {
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", resultText.getText()));
        Toast.makeText(this, "已复制到剪切板，可粘贴使用~", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // StringBuilder.reverse keeps surrogate pairs together, so characters outside the basic
        // plane stay intact; "abc" becomes "cba".
        resultText.setText(new StringBuilder(s).reverse());
    }

    /**
     * Only afterTextChanged is needed; the other two watcher callbacks stay empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int before) {
    }
}
