/*
 * Tests the database's label, emoticon and emoticon-label link DAOs. Each test runs DatabaseInit
 * on the application, takes the AppDatabase singleton and closes it afterwards. label inserts a
 * row and keeps the returned id, and emoticon builds an unsaved row. link builds an EmoticonLabel
 * whose username field holds the image url, and urls reads those values back in result order.
 */
package xin.sparkle.wechatlite.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import xin.sparkle.wechatlite.database.dao.LabelDao;
import xin.sparkle.wechatlite.database.entity.Emoticon;
import xin.sparkle.wechatlite.database.entity.Label;
import xin.sparkle.wechatlite.database.entity.EmoticonLabel;
import xin.sparkle.wechatlite.database.model.InnerJoinLabelResult;
import xin.sparkle.wechatlite.init.tasks.DatabaseInit;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private AppDatabase db;

    @Before
    public void setUp() {
        new DatabaseInit().init(RuntimeEnvironment.getApplication());
        db = AppDatabase.getInstance();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void labelsAreAddedRenamedFoundAndDeleted() {
        LabelDao labels = db.labelDao();
        Label label = label("cat");
        label.name = "kitten";
        // label() has already inserted "cat", so inserting the same object again with its id and a
        // new name must return that id and leave one row named "kitten", replacing the old row.
        assertEquals(label.id, labels.insert(label));
        assertEquals(1, labels.getAll().size());
        assertEquals(Collections.singletonList(label.id), labels.findIdsByName("kitten"));
        assertTrue(labels.findIdsByName("cat").isEmpty());
        labels.delete(label);
        assertTrue(labels.getAll().isEmpty());
    }

    @Test
    public void labelLookupByEitherNameAndNull() {
        long cat = label("cat").id;
        long unsorted = label(".未分类").id;
        // Either name matches, and the ids come back in insertion order: cat first, then the
        // unsorted label.
        assertEquals(Arrays.asList(cat, unsorted), db.labelDao().findIdsByEitherName("cat", ".未分类"));
        assertEquals(Collections.singletonList(unsorted), db.labelDao().findIdsByEitherName("dog", ".未分类"));
        // A null name yields an empty list rather than an error.
        assertTrue(db.labelDao().findIdsByName(null).isEmpty());
    }

    @Test
    public void linkedEmoticonLeavesTodoListUntilUnlinked() {
        db.emoticonDao().insert(emoticon("/a.png", "smile"));
        Label label = label("happy");
        // An emoticon with no link is listed as unlabeled.
        assertEquals(1, db.labelJoinDao().getUnlabeledEmoticons().size());

        EmoticonLabel link = link("/a.png", label.id, 1);
        db.emoticonLabelDao().insert(link);
        List<InnerJoinLabelResult> joined = db.labelJoinDao().getLabelsByEmoticon("/a.png");
        assertEquals(1, joined.size());
        assertEquals(label.id, joined.get(0).labelId);
        assertEquals("happy", joined.get(0).name);
        assertTrue(db.labelJoinDao().getUnlabeledEmoticons().isEmpty());

        db.emoticonLabelDao().delete(link);
        // Deleting the only link puts the emoticon back on the unlabeled list.
        assertEquals("/a.png", db.labelJoinDao().getUnlabeledEmoticons().get(0).imageUrl);
        assertTrue(db.labelJoinDao().getLabelsByEmoticon("/a.png").isEmpty());
    }

    @Test
    public void emoticonInsertKeepsFirstRowAndUpdateChangesIt() {
        db.emoticonDao().insert(emoticon("/a.png", "first"));
        // A second insert with the same url is ignored and the first row stays, while update
        // replaces that row.
        db.emoticonDao().insert(emoticon("/a.png", "second"));
        assertEquals("first", db.emoticonDao().findByUrl("/a.png").get(0).desc);
        db.emoticonDao().update(emoticon("/a.png", "third"));
        assertEquals("third", db.emoticonDao().findByUrl("/a.png").get(0).desc);
        // FloatingEmoticonView adds the new emoticon to the empty result.
        db.emoticonDao().findByUrl("/b.png").add(emoticon("/b.png", null));
    }

    @Test
    public void searchMatchesLabelOrDescriptionNewestFirst() {
        db.emoticonDao().insert(emoticon("/cat.png", "a cat"));
        db.emoticonDao().insert(emoticon("/dog.png", "dog"));
        db.emoticonDao().insert(emoticon("/fish.png", "fish"));
        long pets = label("pets").id;
        db.emoticonLabelDao().insert(link("/cat.png", pets, 1));
        db.emoticonLabelDao().insert(link("/dog.png", pets, 2));
        db.emoticonLabelDao().insert(link("/fish.png", label("sea").id, 3));

        // "pets" matches the cat and dog links through the label name, ordered by newest
        // updateTime first, so dog (2) comes before cat (1).
        assertEquals(Arrays.asList("/dog.png", "/cat.png"), urls(db.emoticonLabelDao().search("pets", "pets")));
        // "%cat%" finds only /cat.png, while the bare "cat" below finds nothing, so the second
        // argument is used as a pattern that needs its wildcards.
        assertEquals(Collections.singletonList("/cat.png"), urls(db.emoticonLabelDao().search("x", "%cat%")));
        assertTrue(db.emoticonLabelDao().search("cat", "cat").isEmpty());

        EmoticonLabel cat = link("/cat.png", pets, 5);
        db.emoticonLabelDao().update(cat);
        // Raising cat's link time to 5 moves it ahead of dog, and an empty pattern adds no extra
        // matches.
        assertEquals(Arrays.asList("/cat.png", "/dog.png"), urls(db.emoticonLabelDao().search("pets", "")));
    }

    @Test
    public void relinkReplacesAndLinksAreFoundByLabelAndImage() {
        db.emoticonDao().insert(emoticon("/a.png", "a"));
        long label = label("l").id;
        db.emoticonLabelDao().insert(link("/a.png", label, 1));
        EmoticonLabel again = link("/a.png", label, 2);
        again.description = "http://x/a.png";
        // A second link for the same url and label replaces the first, so a single row remains
        // with the later description and time 2.
        db.emoticonLabelDao().insert(again);

        List<EmoticonLabel> byLabel = db.emoticonLabelDao().findByLabelId(label);
        assertEquals(1, byLabel.size());
        assertEquals("http://x/a.png", byLabel.get(0).description);
        assertEquals(2, byLabel.get(0).updateTime);
        // Removes every link found for the image, which leaves the label with none.
        db.emoticonLabelDao().deleteAll(db.emoticonLabelDao().findByImageUrl("/a.png"));
        assertTrue(db.emoticonLabelDao().findByLabelId(label).isEmpty());
    }

    private Label label(String name) {
        Label label = new Label();
        label.name = name;
        label.id = db.labelDao().insert(label);
        return label;
    }

    private static Emoticon emoticon(String url, String desc) {
        Emoticon emoticon = new Emoticon();
        emoticon.imageUrl = url;
        emoticon.desc = desc;
        return emoticon;
    }

    private static EmoticonLabel link(String url, long labelId, long time) {
        EmoticonLabel session = new EmoticonLabel();
        // The username field carries the image url that the link and search queries key on.
        session.username = url;
        session.labelId = labelId;
        session.updateTime = time;
        return session;
    }

    private static List<String> urls(List<EmoticonLabel> sessions) {
        String[] urls = new String[sessions.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = sessions.get(i).username;
        }
        return Arrays.asList(urls);
    }
}
