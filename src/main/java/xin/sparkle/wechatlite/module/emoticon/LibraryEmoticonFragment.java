package xin.sparkle.wechatlite.module.emoticon;

import java.util.List;

import xin.sparkle.wechatlite.database.AppDatabase;

/**
 * The "表情库" page of EmoticonFragment: the grid of emoticons that have a label. It works as the
 * to-do page does; only the query differs.
 */
public class LibraryEmoticonFragment extends TodoEmoticonFragment {

    @Override
    List queryEmoticons(String s) {
        return AppDatabase.getInstance().labelJoinDao().getLabeledEmoticons();
    }

    /**
     * EmoticonFragment's bin also reaches this page as a TodoEmoticonFragment while the to-do page
     * is shown; only the page in front (its menu visible) deletes.
     */
    @Override
    void deleteSelected() {
        if (isMenuVisible()) {
            super.deleteSelected();
        }
    }
}
