/*
 * Builds the edit page for one emoticon. The page shows a preview image, a description field, the
 * image path and two rows of labels. setData binds the emoticon and wires every listener. The
 * description is written back when its field loses focus, if the text differs from the value it
 * had at bind time. The selected row comes from a join query keyed by imageUrl and ends with an
 * "add label" control. The optional row lists every label: tapping one links it, and long-pressing
 * one opens LabelEditDialog to rename or delete it. Each database change is followed by
 * refreshLabels or a direct view removal, so the rows match the tables.
 */
package xin.sparkle.wechatlite.module.emoticon.editor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import java.util.Arrays;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.view.FlexboxLayout;
import xin.sparkle.wechatlite.database.DatabaseHolder;
import xin.sparkle.wechatlite.database.entity.Emoticon;
import xin.sparkle.wechatlite.database.entity.Label;
import xin.sparkle.wechatlite.database.entity.EmoticonLabel;
import xin.sparkle.wechatlite.database.model.InnerJoinLabelResult;
import xin.sparkle.wechatlite.image.ImageLoader;
import xin.sparkle.wechatlite.module.emoticon.ImagePreviewDialog;

/**
 * 表情 编辑界面
 */
public class EmoticonEditPagerItem extends NestedScrollView {

    /**
     * These view references are assigned once in the constructor from the inflated layout and
     * reused for every setData call.
     */
    ImageView previewImage;
    EditText descEdit;
    TextView pathText;

    FlexboxLayout selectedLabels;
    FlexboxLayout optionalLabels;
    ViewGroup createInputLayout;
    EditText createEditText;
    Button createConfirmButton;

    public EmoticonEditPagerItem(Context context) {
        this(context, null);
    }

    public EmoticonEditPagerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with this view as parent, so the findViewById calls below resolve
        // its children.
        inflate(context, R.layout.layout_edit_emotion_pager_item, this);

        previewImage = findViewById(R.id.image);
        descEdit = findViewById(R.id.desc);
        pathText = findViewById(R.id.path);

        selectedLabels = findViewById(R.id.flexbox_selected_labels);
        optionalLabels = findViewById(R.id.flexbox_optional_labels);
        createInputLayout = findViewById(R.id.create_input_layout);
        createEditText = findViewById(R.id.create_et);
        createConfirmButton = findViewById(R.id.create_confirm);
    }

    /**
     * 焦点发生变化时：
     * > 如果描述输入框失去了焦点，就尽量保存描述
     *
     * @param oldDesc       旧的描述，用于判断当前时刻的描述有无发生变化
     * @param emoticon      当前表情
     * @param target        焦点发生变化的控件
     * @param targetHasFocus 焦点变化后，target控件是否拿到了焦点？
     */
    private void saveDescOnFocusLost(String oldDesc, Emoticon emoticon, View target, boolean targetHasFocus) {
        // Gaining focus does nothing; only a focus loss can trigger a save.
        if (targetHasFocus) {
            return;
        }

        String currentDesc = descEdit.getText().toString();
        // TextUtils.equals counts two nulls as equal but null and "" as different, so a null
        // description left as an empty field is written back as "".
        if (!TextUtils.equals(oldDesc, currentDesc)) {
            // 内容变化了，保存
            emoticon.desc = currentDesc;

            // A failed write is ignored, and emoticon.desc keeps the new text either way.
            try {
                DatabaseHolder.getDatabase().emoticonDao().update(emoticon);
            } catch (Exception e) {
                // 描述改动保存，若遇到异常则简单忽略
            }
        }
    }

    private void showCreateInput(Emoticon emoticon, View view) {
        // Nothing in this class hides the input again, so only the first tap shows it and sets the
        // confirm listener.
        if (createInputLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        createInputLayout.setVisibility(View.VISIBLE);
        createConfirmButton.setOnClickListener(v -> onConfirmCreate(emoticon, v));
    }

    private void removeLabelFromEmoticon(Emoticon emoticon, InnerJoinLabelResult labelResult, TextView labelView,
                                         View v) {
        // A link row stores the emoticon's imageUrl in username and the label id in labelId;
        // insert and delete build it the same way.
        EmoticonLabel session = new EmoticonLabel();
        session.username = emoticon.imageUrl;
        session.labelId = labelResult.labelId;
        // The link row is built from the same two fields that addLabelToEmoticon and createLabel
        // use when inserting.
        DatabaseHolder.getDatabase().emoticonLabelDao().delete(session);

        // 从已选标签中移除
        selectedLabels.removeView(labelView);
    }

    private void addLabelToEmoticon(Label label, Emoticon emoticon, View view) {
        EmoticonLabel session = new EmoticonLabel();
        session.labelId = label.id;
        session.username = emoticon.imageUrl;
        // The optional row includes labels already linked, so this insert can be reached for a
        // pair that already exists.
        DatabaseHolder.getDatabase().emoticonLabelDao().insert(session);

        // 刷新一下界面
        refreshLabels(emoticon);
    }

    /**
     * Returning false lets the key still reach the EditText and the window. Clearing focus fires
     * the focus listener, which saves the description.
     */
    private boolean onDescKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 回退键：
                if (descEdit.isFocused()) {
                    descEdit.clearFocus();
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean showLabelEditDialog(Emoticon emoticon, Label label, View v) {
        // Returning true consumes the long press, so the click listener that links the label does
        // not fire as well.
        new LabelEditDialog(getContext(), emoticon, label).show();
        return true;
    }

    private void onConfirmCreate(Emoticon emoticon, View v) {
        // On a failed check, validateLabelName has already shown a toast and the typed text stays
        // for correction.
        if (!createLabel(emoticon, createEditText)) {
            return;
        }

        // Both rows are rebuilt: the new label is linked to this emoticon and is also one of all
        // labels.
        refreshLabels(emoticon);
    }

    private void onImagePreviewClick(Emoticon emoticon, View v) {
        ImagePreviewDialog.create(getContext(), emoticon.imageUrl).show();
    }

    void refreshLabels(Emoticon emoticon) {
        refreshSelectedLabels(emoticon);

        refreshOptionalLabels(emoticon);
    }

    /**
     * 验证用户新输入的标签名，
     * 1. 标签名不能为空
     * 2. 不能与已有的标签名重复
     *
     * @param newNameInput 输入的文本
     * @return 校验结果
     */
    boolean validateLabelName(EditText newNameInput) {
        // The empty check uses the trimmed text, so input of only spaces is rejected.
        if (newNameInput == null || newNameInput.getText() == null || TextUtils.isEmpty(newNameInput.getText().toString().trim())) {
            Toast.makeText(newNameInput.getContext(), "标签不能为空!", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The duplicate lookup and the later save use the untrimmed text, so "cat " and "cat"
        // count as different names.
        String newName = newNameInput.getText().toString();
        List<Long> sameLabels = DatabaseHolder.getDatabase().labelDao().findIdsByName(newName);
        // Any returned id rejects the name.
        if (sameLabels != null && sameLabels.size() > 0) {
            // 同名标签已存在
            Toast.makeText(newNameInput.getContext(), "该标签已存在!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 添加标签
     *
     * @return 是否添加成功？
     */
    boolean createLabel(Emoticon emoticon, EditText newNameInput) {
        if (!validateLabelName(newNameInput)) {
            // 标签名不合法
            return false;
        }

        // 添加新的标签
        Label label = new Label();
        // The new label is inserted first, and the id from that insert is used for the link row
        // below.
        label.name = newNameInput.getText().toString();
        // The id returned by insert links the new label to the emoticon below.
        long labelId = DatabaseHolder.getDatabase().labelDao().insert(label);

        // 将新标签同表情关联起来
        EmoticonLabel session = new EmoticonLabel();
        session.username = emoticon.imageUrl;
        session.labelId = labelId;
        DatabaseHolder.getDatabase().emoticonLabelDao().insert(session);

        // 清空输入框的文本
        newNameInput.setText("");
        // The input was cleared just above, so the next label can be typed without deleting the
        // old one.
        return true;
    }

    /**
     * 重命名标签
     *
     * @return 是否重命名成功？
     */
    boolean renameLabel(Label label, EditText newNameInput) {
        // The duplicate check includes the label being renamed. Typing its current name "cat"
        // finds its own id, and the rename is refused with "该标签已存在!".
        if (!validateLabelName(newNameInput)) {
            // 标签名不合法
            return false;
        }

        // The existing id is copied so the write targets the labelId that link rows refer to.
        Label newLabel = new Label();
        // Only id and name are set on the object passed to insert.
        newLabel.id = label.id;
        newLabel.name = newNameInput.getText().toString();
        DatabaseHolder.getDatabase().labelDao().insert(newLabel);
        return true;
    }

    void refreshSelectedLabels(Emoticon emoticon) {
        // Clearing first stops repeated refreshes from duplicating views.
        selectedLabels.removeAllViews();

        // 已添加的标签
        List<InnerJoinLabelResult> labelResults = DatabaseHolder.getDatabase().labelJoinDao().getLabelsByEmoticon(emoticon.imageUrl);
        for (InnerJoinLabelResult result : labelResults) {
            // The root is null and the result is cast, so the item layout's root must be a
            // TextView.
            TextView view = (TextView) View.inflate(getContext(), R.layout.layout_label_selected_item, null);
            view.setText(result.name);
            // The lambda captures this result and this view, so a tap unlinks exactly the label
            // shown.
            view.setOnClickListener(v -> removeLabelFromEmoticon(emoticon, result, view, v));
            selectedLabels.addView(view);
        }

        // 末尾添加一个“添加标签”控件
        View createView = View.inflate(getContext(), R.layout.layout_label_create, null);
        createView.setOnClickListener(v -> showCreateInput(emoticon, v));
        selectedLabels.addView(createView);
    }

    void refreshOptionalLabels(Emoticon emoticon) {
        // 可选的标签
        optionalLabels.removeAllViews();
        // Every label is listed, whether or not this emoticon already has it.
        List<Label> labels = DatabaseHolder.getDatabase().labelDao().getAll();
        for (Label label : labels) {
            TextView view = (TextView) View.inflate(getContext(), R.layout.layout_label_optional_item, null);
            view.setText(label.name);
            view.setOnClickListener(v -> addLabelToEmoticon(label, emoticon, v));
            view.setOnLongClickListener(v -> showLabelEditDialog(emoticon, label, v));
            optionalLabels.addView(view);
        }
    }

    /**
     * Each call replaces the listeners, and they capture this emoticon and its description at bind
     * time.
     */
    public void setData(Emoticon emoticon) {
        ImageLoader.getInstance().load(getContext(), emoticon.imageUrl, previewImage);
        previewImage.setOnClickListener(v -> onImagePreviewClick(emoticon, v));

        descEdit.setText(emoticon.desc);

        // 保存desc的旧值，用于判断本次会话中用户有无修改描述
        String oldDesc = emoticon.desc;

        // 监听回退按键，若当前输入框处于焦点状态，则清除焦点
        descEdit.setOnKeyListener(this::onDescKey);

        // 焦点变化时保存新描述
        descEdit.setOnFocusChangeListener((v, hasFocus) -> saveDescOnFocusLost(oldDesc, emoticon, v, hasFocus));
        // The full imageUrl is shown as the path; it is also the key used for the emoticon's
        // links.
        pathText.setText(emoticon.imageUrl);

        // Label rows are built last, after the other views are bound.
        refreshLabels(emoticon);
    }

    /**
     * Being an inner class, the dialog calls the page's renameLabel and refreshLabels directly.
     */
    class LabelEditDialog extends androidx.appcompat.app.AlertDialog {
        Emoticon emoticon;
        Label label;

        protected LabelEditDialog(Context context, Emoticon emoticon, Label label) {
            super(context);
            this.emoticon = emoticon;
            this.label = label;
        }

        /**
         * Rename mode swaps the buttons in place inside the same dialog instead of opening a new
         * one.
         */
        private void showRenameMode(View v) {
            // 重命名按钮、删除按钮 隐藏
            for (Integer id : Arrays.asList(R.id.delete, R.id.rename)) {
                findViewById(id).setVisibility(View.GONE);
            }

            // 新名字编辑框、确认按钮 显示
            for (Integer id : Arrays.asList(R.id.new_name_et, R.id.rename_confirm)) {
                findViewById(id).setVisibility(View.VISIBLE);
            }
        }

        private void confirmRename(EditText nameEt, View v) {
            // On failure the dialog stays open, so the user can correct the name.
            if (!renameLabel(label, nameEt)) {
                // 标签名校验失败
                return;
            }

            // 刷新
            refreshLabels(emoticon);

            // 退出该Dialog
            dismiss();
        }

        /**
         * Links are deleted before the label, so no link row is left pointing at a removed label
         * id.
         */
        private void deleteLabel(View v) {
            // 先删除该标签与表情的关联
            List<EmoticonLabel> sessions = DatabaseHolder.getDatabase().emoticonLabelDao().findByLabelId(label.id);
            DatabaseHolder.getDatabase().emoticonLabelDao().deleteAll(sessions);

            // 再删除该标签
            DatabaseHolder.getDatabase().labelDao().delete(label);

            // 刷新
            refreshLabels(emoticon);

            // 退出该Dialog
            dismiss();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Clearing these flags lets the name field in the dialog take focus and show the soft
            // keyboard.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            setContentView(R.layout.layout_dialog_edit_emoticon_label);

            findViewById(R.id.delete).setOnClickListener(this::deleteLabel);

            EditText nameEt = findViewById(R.id.new_name_et);
            // The current name is only a hint and the field starts empty, so confirming without
            // typing fails the empty check.
            nameEt.setHint(label.name);

            findViewById(R.id.rename).setOnClickListener(this::showRenameMode);
            findViewById(R.id.rename_confirm).setOnClickListener(v -> confirmRename(nameEt, v));
        }
    }
}
