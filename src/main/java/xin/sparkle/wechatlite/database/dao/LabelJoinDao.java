/*
 * Three reads: emoticons without any label link, emoticons with at least one, and the labels
 * linked to one emoticon id.
 */
package xin.sparkle.wechatlite.database.dao;

import java.util.List;

import xin.sparkle.wechatlite.database.entity.Emoticon;
import xin.sparkle.wechatlite.database.model.InnerJoinLabelResult;

/**
 * Read-only queries over emoticons and their EmoticonLabels links.
 */
public interface LabelJoinDao {
    List<Emoticon> getUnlabeledEmoticons();

    List<InnerJoinLabelResult> getLabelsByEmoticon(String emoticonId);

    List<Emoticon> getLabeledEmoticons();
}
